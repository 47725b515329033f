/*
 * Runs the authenticatableness step that follows image quality validation. validate starts a fresh
 * Metrics with the metrics already held in the quality report, then passes the image, the report
 * and those metrics to the subclass hook. If the hook throws any Exception, it is logged and
 * turned into an InvalidImageReport. That report carries the EXCEPTION failure and whatever
 * metrics were collected before the throw.
 */
package com.lorriria.ns.validating.validators.authenticatableness;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.reports.InvalidImageReport;
import com.lorriria.ns.reports.ValidationReport;
import com.lorriria.ns.stamp.StampAuthenticatablenessValidator;

import org.slf4j.LoggerFactory;

public abstract class AbstractAuthenticablenessValidator implements StampAuthenticatablenessValidator {

	protected abstract ValidationReport validateAuthenticatableness(RGBImage rgbImage,
	                                                                ImageStampQualityReport imageStampQualityReport,
	                                                                Metrics metrics);

	@Override
	public ValidationReport validate(RGBImage image, ImageStampQualityReport imageStampQualityReport) {
		Metrics metrics = new Metrics();
		metrics.putMetrics(imageStampQualityReport.getMetrics());
		try {
			return validateAuthenticatableness(image, imageStampQualityReport, metrics);
		} catch (Exception e) {
			LoggerFactory.getLogger(AbstractAuthenticablenessValidator.class.getName()).error("Stamp authenticatableness validation failed", e);
			return new InvalidImageReport(AuthenticablenessValidationFailure.EXCEPTION, metrics);
		}
	}

}
