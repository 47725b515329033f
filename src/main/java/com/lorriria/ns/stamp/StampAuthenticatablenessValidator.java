/*
 * Defines the check that tells whether a stamp image can be authenticated: validate takes an RGB
 * image plus its quality report and returns a ValidationReport. The nested enum supplies Metrics
 * keys, each with a readable description returned by getDescription, for the sampling
 * configuration and for the durations of the sampling and gridding steps.
 */
package com.lorriria.ns.stamp;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.reports.ValidationReport;

public interface StampAuthenticatablenessValidator {
	enum StampAuthenticatablenessMetricsKey implements Metrics.Key {
		image_fingerprinting_config_channel("Config: color channel used for sampling"),
		image_fingerprinting_config_radiusFactor("Config: the sampling radius factor, relative to module size"),
		image_fingerprinting_config_subSamplingFactor("Config: the sub-sampling factor"),
		image_fingerprinting_duration("Duration of sampling [ms]"),
		image_landmarking_duration("Duration of landmark gridding [ms]"),
		image_gridding_liquid_duration("Duration of liquid gridding [ms]");

		private final String description;

		StampAuthenticatablenessMetricsKey(String description) {
			this.description = description;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}

	ValidationReport validate(RGBImage image, ImageStampQualityReport imageStampQualityReport);
}
