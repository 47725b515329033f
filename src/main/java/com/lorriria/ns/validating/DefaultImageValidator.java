/*
 * Validates an image in two stages: a stamp quality check, then an optional authenticability
 * check. A failed quality report ends validation with an InvalidImageReport built from its
 * failures, metrics and code texts. A passing report goes to the authenticability validator when
 * one is present; otherwise it becomes a ValidImageReport. The static factories choose which
 * validators are combined.
 */
package com.lorriria.ns.validating;

import com.lorriria.ns.decoding.Decoder2D;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.reports.InvalidImageReport;
import com.lorriria.ns.reports.ValidImageReport;
import com.lorriria.ns.reports.ValidationReport;
import com.lorriria.ns.stamp.ImageStampQualityValidator;
import com.lorriria.ns.stamp.StampAuthenticatablenessValidator;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ns.validating.validators.authenticatableness.DefaultAuthenticablenessValidator;
import com.lorriria.ns.validating.validators.imagequality.DecodeOnlyImageStampQualityValidator;
import com.lorriria.ns.validating.validators.imagequality.DefaultImageStampQualityValidator;

public class DefaultImageValidator extends BaseImageValidator {
	private final ImageStampQualityValidator stampQualityValidator;
	private final StampAuthenticatablenessValidator stampAuthenticabilityValidator;

	private DefaultImageValidator(ImageStampQualityValidator stampQualityValidator, StampAuthenticatablenessValidator stampAuthenticabilityValidator) {
		this.stampQualityValidator = stampQualityValidator;
		this.stampAuthenticabilityValidator = stampAuthenticabilityValidator;
	}

	/**
	 * Passes no authenticability validator, so validation stops after the decode-only quality
	 * check.
	 */
	public static ImageValidator makeDecodeOnlyImageValidator(NSProject deploymentState, Decoder2D decoder) {
		return new DefaultImageValidator(new DecodeOnlyImageStampQualityValidator(deploymentState, decoder), null);
	}

	/**
	 * The NS-ignorant flag goes to both validators so they are configured alike.
	 */
	public static ImageValidator makeDefaultImageValidator(NSProject virtualProject, Decoder2D decoder, boolean isNsIgnorantModeEnabled) {
		return new DefaultImageValidator(DefaultImageStampQualityValidator.makeDefaultImageStampQualityValidator(virtualProject, decoder, isNsIgnorantModeEnabled), DefaultAuthenticablenessValidator.create(isNsIgnorantModeEnabled));
	}

	/**
	 * A null authenticability validator is allowed and gives the same quality-only behaviour as
	 * the decode-only factory.
	 */
	public static ImageValidator makeFullyCustomizedImageValidator(ImageStampQualityValidator qualityValidator, StampAuthenticatablenessValidator authenticabilityValidator) {
		return new DefaultImageValidator(qualityValidator, authenticabilityValidator);
	}

	/**
	 * Order matters: the authenticability validator receives the quality report, so it runs only
	 * after quality has passed.
	 */
	@Override
	protected ValidationReport doValidate(RGBImage image) {
		ImageStampQualityReport qualityReport = stampQualityValidator.validate(image);
		if (qualityReport.hasFailed()) {
			return new InvalidImageReport(qualityReport.getFailures(), qualityReport.getMetrics(), qualityReport.getCodeTextIfAny(), qualityReport.getDisplayableCodeTextIfAny(), null);
		}

		if (stampAuthenticabilityValidator != null) {
			return stampAuthenticabilityValidator.validate(image, qualityReport);
		}

		// The trailing null arguments leave the remaining report fields unset.
		return new ValidImageReport(qualityReport.getMetrics(), qualityReport.getDecodingReport(), null, null, null, null);
	}
}
