package com.lorriria.ns.validating.validators.imagequality;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.decoding.Decoder2D;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.log.ImagesLogger;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.validating.checker.provided.ModuleSizeChecker;
import com.lorriria.ns.validating.stamp.NSProject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This validator does basically same job as {@link com.lorriria.ns.validating.validators.imagequality.DefaultImageStampQualityValidator}
 * but it makes no image quality checks after actual decoding, as need that if we only are interested in recognized DataMatrix content for example.
 */
public class DecodeOnlyImageStampQualityValidator extends DefaultImageStampQualityValidator {

	private final static Logger logger = LoggerFactory.getLogger(DecodeOnlyImageStampQualityValidator.class.getSimpleName());

	public DecodeOnlyImageStampQualityValidator(NSProject project, Decoder2D decoder2DToUse) {
		super(project, decoder2DToUse, false);
	}

	@Override
	protected ImageStampQualityReport doValidate(RGBImage img, Metrics metrics) {
		// todo not sure if we need all these steps below ...
		ImageStampQualityReport ret = new ImageStampQualityReport(metrics);
		RGBImage sourceImage;

		ImagesLogger.logImage("doValidate", img);

		sourceImage = makeImageValidationAndDecodingBalancedImage(img); //todo do we need this?
		ImagesLogger.logImage("balancedImage8", sourceImage);

		// A failed decode is not returned early here; the report is returned either way.
		performDecodingStep(sourceImage, ret); //todo do we need this?

		return ret;
	}

	@Override
	protected List getDecodingGrayscalers(NSProject project) {
		return project.getDecodingConfig().getGrayscalersForDecodingOnly();
	}

	@Override
	protected void performImageQualityChecks(ImageStampQualityReport report, RGBImage sourceImage, RGBImage sourceImage8) {
		// do nothing, which means we do not check image quality
	}

	@Override
	protected void performStampRelatedChecks(ImageStampQualityReport report, RGBImage sourceImage, RGBImage sourceImage8) {
		// we only check moduleSize
		float moduleSize = report.getDecodingReport().getModuleSize();
		report.getMetrics().putNumber(ModuleSizeChecker.MetricsKey.image_check_modulesize_result_moduleSize, moduleSize);
	}
}
