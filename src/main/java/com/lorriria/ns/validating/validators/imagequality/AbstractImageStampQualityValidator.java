/*
 * Runs the image-quality phase. validate creates an empty Metrics and runs the subclass's
 * doValidate with it. On any Exception it logs the error and returns an ImageStampQualityReport
 * built from the exception and the metrics gathered so far.
 */
package com.lorriria.ns.validating.validators.imagequality;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.stamp.ImageStampQualityValidator;

import org.slf4j.LoggerFactory;

public abstract class AbstractImageStampQualityValidator
		implements ImageStampQualityValidator {

	/**
	 * False by default. Subclasses read it through isInNonDecodingMode while doValidate runs.
	 */
	private boolean nonDecodingMode = false;

	protected abstract ImageStampQualityReport doValidate(RGBImage image, Metrics metrics);

	protected boolean isInNonDecodingMode() {
		return nonDecodingMode;
	}

	@Override
	public void setNonDecodingMode(boolean mode) {
		nonDecodingMode = mode;
	}

	@Override
	public ImageStampQualityReport validate(RGBImage image) {
		Metrics metrics = new Metrics();
		try {
			return doValidate(image, metrics);
		}  catch (Exception e) {
			LoggerFactory.getLogger(AbstractImageStampQualityValidator.class.getName()).error("Image stamp quality validation failed", e);
			return new ImageStampQualityReport(e, metrics);
		}
	}

}
