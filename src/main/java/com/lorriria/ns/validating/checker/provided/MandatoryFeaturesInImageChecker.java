/*
 * Checks that every mandatory anti-DIY area configured for a stamp can be sampled from the
 * captured image. checkMandatoryFeatures reduces the image to its size, hands the work to
 * checkDiyAreas and adds the elapsed time as a metric. The areas are examined only when anti-DIY
 * was enabled at construction and the stamp's anti-copy checker is an AntiDiyChecker. Otherwise
 * the result carries no failures.
 */
package com.lorriria.ns.validating.checker.provided;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyArea;
import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyChecker;
import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.sampler.ImageSampler;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.stamp.AntiCopyChecker;
import com.lorriria.ns.stamp.CheckFailure;
import com.lorriria.ns.stamp.CheckerResult;
import com.lorriria.ns.stamp.Stamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MandatoryFeaturesInImageChecker {

	private static final Logger LOGGER = LoggerFactory.getLogger(MandatoryFeaturesInImageChecker.class.getName());

	/**
	 * Set once by the constructor. When false, checkDiyAreas skips every area and returns an empty
	 * result.
	 */
	private boolean antiDiyEnabled;

	public MandatoryFeaturesInImageChecker(boolean antiDiyEnabled) {
		this.antiDiyEnabled = antiDiyEnabled;
	}

	private CheckerResult checkDiyAreas(final IntDimension imageSize,
			final Stamp stamp,
			final DecodingReport dreport) {
		final CheckerResult result = new CheckerResult();
		try {
			final AntiCopyChecker acc = stamp.getValidatorConfiguration().getAntiCopyChecker();
			if (antiDiyEnabled && (acc instanceof AntiDiyChecker)) {
				for (AntiDiyArea area : ((AntiDiyChecker) acc).getAntiDiyConfig().getAreas()) {

					final boolean hasFeature;
					// Optional areas count as present without any sampling, so only mandatory
					// areas can produce a failure.
					if (area.isMandatory()) {

						hasFeature = ImageSampler.INSTANCE.checkSamplingFeasibility(dreport,
								imageSize,
								stamp.getGeometry().getCodeSizeMillis(),
								area);
					} else {
						hasFeature = true;
					}

					if (!hasFeature) {
						// This line is reached once for each mandatory area whose sampling is
						// judged not feasible.
						result.addFailure(Reason.MANDATORY_DIY_AREA_NOT_VISIBLE);
					}
				}
			}
		} catch (final ImageSampler.MissingSamplingCoordinatesException msce) {
			result.addFailure(Reason.EXCEPTION_MISSING_CODE_SAMPLING_COORDINATES);
			LOGGER.error("Failed checking mandatory features", msce);
		}

		return result;
	}

	public final CheckerResult checkMandatoryFeatures(final RGBImage image,
			final Stamp stamp,
			final DecodingReport dreport) {

		final long begin = System.currentTimeMillis();

		final IntDimension imageSize = new IntDimension(image.getWidth(), image.getHeight());

		final CheckerResult result = checkDiyAreas(imageSize, stamp, dreport);

		result.getMetrics().putDurationSince(MetricsKey.image_check_mandatoryFeatures_duration, begin);

		return result;
	}

	public enum Reason implements CheckFailure {
		MANDATORY_DIY_AREA_NOT_VISIBLE,
		EXCEPTION_MISSING_CODE_SAMPLING_COORDINATES
	}

	public enum MetricsKey implements Metrics.Key {
		image_check_mandatoryFeatures_duration("Duration of mandatory features check, in ms");

		private MetricsKey(String description) {
			this.description = description;
		}

		private final String description;

		@Override
		public final String getDescription() {
			return description;
		}
	}

}
