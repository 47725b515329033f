/*
 * Decodes the 2D code, looks up the project stamp for the decoded text, and checks the capture
 * against that stamp's configuration. doValidate runs these steps in order: balancing, decoding,
 * stamp lookup, stamp-related checks, image quality checks and OCR. It returns the report early if
 * the report shows failure after decoding, stamp lookup, stamp-related checks or image quality
 * checks. Results, timings and checker outcomes all accumulate in one ImageStampQualityReport and
 * its Metrics. The protected steps are hooks that subclasses override to drop or narrow checks.
 */
package com.lorriria.ns.validating.validators.imagequality;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.decoding.Decoder2D;
import com.lorriria.ns.decoding.MonochromeDecoder2D;
import com.lorriria.ns.decoding.MultiGrayscalerRGBDecoder2D;
import com.lorriria.ns.decoding.RGBDecoder2D;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.balancer.MonochromeImageNormalizerTo8Bits;
import com.lorriria.ns.image.filter.balancer.RawImageFilterHighBalancer8;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.image.source.RawBasedImage;
import com.lorriria.ns.log.ImagesLogger;
import com.lorriria.ns.ocr.config.OcrConfigForStamp;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.reports.OcrReport;
import com.lorriria.ns.stamp.CheckerResult;
import com.lorriria.ns.stamp.ImageStampQualityValidator;
import com.lorriria.ns.symbology.quark.QuarkDecoder2DForRGBImage;
import com.lorriria.ns.validating.checker.provided.CChecker;
import com.lorriria.ns.validating.checker.provided.DiracSharpnessChecker;
import com.lorriria.ns.validating.checker.provided.EChecker;
import com.lorriria.ns.validating.checker.provided.ExposureChecker;
import com.lorriria.ns.validating.checker.provided.GeometryChecker;
import com.lorriria.ns.validating.checker.provided.MandatoryFeaturesInImageChecker;
import com.lorriria.ns.validating.checker.provided.ModuleSizeChecker;
import com.lorriria.ns.validating.checker.provided.OverExposureChecker;
import com.lorriria.ns.validating.checker.provided.ReflectionsChecker;
import com.lorriria.ns.validating.ocr.OcrChecker;
import com.lorriria.ns.validating.ocr.OcrCheckerFactory;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ns.validating.stamp.ProjectStampProvider;
import com.lorriria.ns.validation.ImageValidationConfig;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultImageStampQualityValidator
		extends AbstractImageStampQualityValidator {

	private static final Logger logger = LoggerFactory.getLogger("b");

	/**
	 * Looked up in findStamp with the decoded code text.
	 */
	private final ProjectStampProvider stampProvider;
	/**
	 * Set once through makeRGBDecoder. It is null when the supplied decoder is neither an
	 * RGBDecoder2D nor a MonochromeDecoder2D.
	 */
	private final RGBDecoder2D decoder;

	private final ModuleSizeChecker moduleSizeChecker;
	private final GeometryChecker geometryChecker;
	private final MandatoryFeaturesInImageChecker mandatoryFeaturesInImageChecker;
	private final EChecker eChecker;
	private final CChecker cChecker;

	/**
	 * Passed to the module size, geometry, mandatory-features and Dirac sharpness checkers; the E
	 * and C checkers are built without it.
	 */
	private final boolean ensureQualityLevelForDiYCheck;

	/**
	 * Asks the project for a phone decoder for the given symbol type, then adapts it to RGB input.
	 */
	protected DefaultImageStampQualityValidator(NSProject project,
	                                            SymbolType symbolType,
	                                            boolean ensureQualityLevelForDiYCheck) {

		this.ensureQualityLevelForDiYCheck = ensureQualityLevelForDiYCheck;

		stampProvider = project.getStampProvider();
		Decoder2D decoder2DToUse = project.makeDecoderForPhone(symbolType);
		// makeRGBDecoder can be overridden, and for monochrome decoders it calls the overridable
		// getDecodingGrayscalers. Any subclass override therefore runs here, during construction,
		// before the subclass's own fields are set.
		decoder = makeRGBDecoder(decoder2DToUse, project);

		moduleSizeChecker = new ModuleSizeChecker(ensureQualityLevelForDiYCheck);
		geometryChecker = new GeometryChecker(ensureQualityLevelForDiYCheck);
		mandatoryFeaturesInImageChecker = new MandatoryFeaturesInImageChecker(ensureQualityLevelForDiYCheck);
		eChecker = new EChecker();
		cChecker = new CChecker();
	}

	private DefaultImageStampQualityValidator(
			NSProject project,
			Decoder2D decoderToUse,
			DiracSharpnessChecker sharpnessChecker,
			boolean ensureQualityLevelForDiYCheck) {

		this.ensureQualityLevelForDiYCheck = ensureQualityLevelForDiYCheck;

		stampProvider = project.getStampProvider();
		decoder = makeRGBDecoder(decoderToUse, project);

		moduleSizeChecker = new ModuleSizeChecker(ensureQualityLevelForDiYCheck);
		geometryChecker = new GeometryChecker(ensureQualityLevelForDiYCheck);
		mandatoryFeaturesInImageChecker = new MandatoryFeaturesInImageChecker(ensureQualityLevelForDiYCheck);
		eChecker = new EChecker();
		cChecker = new CChecker();
	}

	/**
	 * Takes a decoder that is already built; both Decoder2D factory methods and subclasses use
	 * this constructor.
	 */
	protected DefaultImageStampQualityValidator(NSProject project,
	                                            Decoder2D decoder2DToUse,
	                                            boolean ensureQualityLevelForDiYCheck) {

		this.ensureQualityLevelForDiYCheck = ensureQualityLevelForDiYCheck;

		stampProvider = project.getStampProvider();
		decoder = makeRGBDecoder(decoder2DToUse, project);

		moduleSizeChecker = new ModuleSizeChecker(ensureQualityLevelForDiYCheck);
		geometryChecker = new GeometryChecker(ensureQualityLevelForDiYCheck);
		mandatoryFeaturesInImageChecker = new MandatoryFeaturesInImageChecker(ensureQualityLevelForDiYCheck);
		eChecker = new EChecker();
		cChecker = new CChecker();
	}

	/**
	 * Only the Quark RGB decoder contributes extra metrics, derived from the decoding report just
	 * stored; other decoders add none.
	 */
	private void addDecoderRelatedMetrics(ImageStampQualityReport ret) {
		if (decoder instanceof QuarkDecoder2DForRGBImage) {
			QuarkDecoder2DForRGBImage quarkDecoder = (QuarkDecoder2DForRGBImage) decoder;
			DecodingReport decodingReport = ret.getDecodingReport();
			quarkDecoder.addRelatedMetrics(ret.getMetrics(), decodingReport);
		}
	}

	/**
	 * Raw-based images are normalized to 8 bits through the bound grayscaler and judged by
	 * OverExposureChecker. Other images go to ExposureChecker on the grayscaler directly. Both use
	 * the stamp's exposure settings and the given region, and the result is appended to the
	 * report.
	 */
	private void checkExposure(RGBImage sourceImage, IntRectangle roi, ImageStampQualityReport ret, ImageValidationConfig imageValidationConfig) {
		Grayscaler grayscaler = imageValidationConfig.getGrayscaler().withSource(sourceImage);
		CheckerResult exposureResult;
		if (sourceImage instanceof RawBasedImage) {
			OverExposureChecker overExposureChecker = new OverExposureChecker(imageValidationConfig.getExposureCheck());
			MonochromeImage changedSource = new MonochromeImageNormalizerTo8Bits(grayscaler);
			exposureResult = overExposureChecker.check(changedSource, roi);
		} else {
			ExposureChecker exposureChecker = new ExposureChecker(imageValidationConfig.getExposureCheck());
			exposureResult = exposureChecker.check(grayscaler, roi);
		}
		ret.addImageCheckerResult(exposureResult);
	}

	/**
	 * The sharpness checker is created per call from the stamp's sharpness settings and the
	 * quality flag, then measures the image through the configured grayscaler over the same region
	 * used for exposure.
	 */
	private void checkSharpness(RGBImage sourceImage, IntRectangle roi, ImageStampQualityReport ret, ImageValidationConfig imageValidationConfig) {
		Grayscaler grayscaler = imageValidationConfig.getGrayscaler().withSource(sourceImage);
		DiracSharpnessChecker diracSharpnessChecker = DiracSharpnessChecker.create(imageValidationConfig.getSharpnessCheck(), ensureQualityLevelForDiYCheck);
		CheckerResult sharpnessResult = diracSharpnessChecker.check(grayscaler, roi);
		ret.addImageCheckerResult(sharpnessResult);
	}

	private void decode(ImageStampQualityReport ret, RGBImage image) {
		long decode_start = System.currentTimeMillis();
		// In non-decoding mode the decoder is not called and a null decoding report is stored. The
		// duration and decoder-metrics steps still run afterwards.
		ret.addDecodingReport(isInNonDecodingMode() ? null : decoder.decode(image));
		ret.getMetrics().putDurationSince(ImageStampQualityValidationMetricsKey.image_decoding_duration, decode_start);
		addDecoderRelatedMetrics(ret);
		// The wording follows hasFailed, so it shows whether the decoding report just stored
		// counts as a failure.
		logger.info("[measuring-time]: " + (ret.hasFailed() ? "NOT " : "Actually ") + " decoded in " + ret.getMetrics().get(ImageStampQualityValidationMetricsKey.image_decoding_duration) + " ms ");
	}

	/**
	 * The Decoder2D factories use the decoder they are given; the SymbolType factory asks the
	 * project for a phone decoder.
	 */
	public static ImageStampQualityValidator makeCustomizedImageStampQualityValidator(NSProject project,
	                                                                                  Decoder2D decoder2DToUse,
	                                                                                  boolean ensureQualityLevelForDiYCheck) {
		return new DefaultImageStampQualityValidator(project, decoder2DToUse, ensureQualityLevelForDiYCheck);
	}

	public static ImageStampQualityValidator makeDefaultImageStampQualityValidator(NSProject project,
	                                                                               SymbolType symbolType,
	                                                                               boolean ensureQualityLevelForDiYCheck) {
		return new DefaultImageStampQualityValidator(project, symbolType, ensureQualityLevelForDiYCheck);
	}

	public static ImageStampQualityValidator makeDefaultImageStampQualityValidator(NSProject project,
	                                                                               Decoder2D decoder2DToUse,
	                                                                               boolean ensureQualityLevelForDiYCheck) {
		return new DefaultImageStampQualityValidator(project, decoder2DToUse, ensureQualityLevelForDiYCheck);
	}

	/**
	 * Wraps raw-based images in RawImageFilterHighBalancer8 and returns any other RGBImage as is.
	 * The decode-only subclass calls it too.
	 */
	protected static RGBImage makeImageValidationAndDecodingBalancedImage(RGBImage sourceImage) {
		if (sourceImage instanceof RawBasedImage) {
			return new RawImageFilterHighBalancer8((RawBasedImage) sourceImage);
		}
		return sourceImage;
	}

	/**
	 * The region is centred on the symbol. Its size is the configured ROI size, plus the symbol's
	 * width and height when the symbol-area option is set. The start is clamped at zero, and the
	 * width or height is cut so the region ends at the image edge. Example: a symbol at (100,200)
	 * sized 80x60, ROI size 40, symbol area on, gives centre (140,230), extent 120x100 and start
	 * (80,180). In an image 180 wide the width becomes 180-80=100, giving (80,180) with size
	 * 100x100.
	 */
	private IntRectangle prepareImageQualityCheckersRoi(RGBImage sourceImage, DecodingReport decodingReport, ImageValidationConfig imageValidationConfig) {
		IntRectangle symbolRect = decodingReport.getSymbolRectangle();
		int centerX = symbolRect.getX() + symbolRect.getWidth() / 2;
		int centerY = symbolRect.getY() + symbolRect.getHeight() / 2;
		int extraWidth = imageValidationConfig.getImageQualityRoiSize() + (imageValidationConfig.isImageQualityRoiSymbolArea() ? symbolRect.getWidth() : 0);
		int extraHeight = imageValidationConfig.getImageQualityRoiSize() + (imageValidationConfig.isImageQualityRoiSymbolArea() ? symbolRect.getHeight() : 0);
		int startX = Math.max(0, centerX - extraWidth / 2);
		int startY = Math.max(0, centerY - extraHeight / 2);
		int width = startX + extraWidth > sourceImage.getWidth() ? sourceImage.getWidth() - startX : extraWidth;
		int height = startY + extraHeight > sourceImage.getHeight() ? sourceImage.getHeight() - startY : extraHeight;
		return new IntRectangle(startX, startY, width, height);
	}

	@Override
	protected ImageStampQualityReport doValidate(RGBImage img, Metrics metrics) {
		ImageStampQualityReport ret = new ImageStampQualityReport(metrics);
		RGBImage sourceImage;

		ImagesLogger.logImage("doValidate", img);

		// img stays as captured and sourceImage is the balanced version. Later checks receive
		// both, with img as their first image argument.
		sourceImage = makeImageValidationAndDecodingBalancedImage(img);
		ImagesLogger.logImage("balancedImage8", sourceImage);

		performDecodingStep(sourceImage, ret);
		if (ret.hasFailed()) {
			return ret;
		}

		// Reached only when decoding did not fail; the lookup reads the decoded text from the
		// decoding report.
		findStamp(ret);
		if (ret.hasFailed()) {
			return ret;
		}
		// The stamp checks add results without stopping between them, so this one failure test
		// covers all of them.
		performStampRelatedChecks(ret, img, sourceImage);
		if (ret.hasFailed()) {
			return ret;
		}
		// Stamp-related checks skip a null ImageValidationConfig, and so do the grayscaler
		// metric and the image quality checks here.
		ImageValidationConfig imageValidationConfig = ret.getStamp().getImageValidationConfig();
		if (imageValidationConfig != null) {
			Grayscaler grayscaler = imageValidationConfig.getGrayscaler();
			metrics.putText(ImageStampQualityValidationMetricsKey.image_validating_config_channel, grayscaler.getClass().getSimpleName());

			performImageQualityChecks(ret, img, sourceImage);
			if (ret.hasFailed()) {
				return ret;
			}
		}
		// OCR runs only after every earlier stage has passed. A null report is stored when the
		// stamp configures no OCR.
		OcrReport ocrReport = manageOcr(sourceImage, ret, metrics);

		ret.addOcrReport(ocrReport);

		return ret;
	}

	protected void findStamp(ImageStampQualityReport ret) {
		long stampSearchStart = System.currentTimeMillis();
		// Whatever the provider returns for the decoded text is stored; the caller tests hasFailed
		// right afterwards.
		ret.addStamp(stampProvider.getStamp(ret.getDecodingReport().getCode().getText()));
		ret.getMetrics().putDurationSince(ImageStampQualityValidationMetricsKey.stamp_searching_duration, stampSearchStart);
	}

	/**
	 * These grayscalers are used when a monochrome decoder is wrapped for RGB input. The
	 * decode-only subclass overrides this to use its own list.
	 */
	protected List getDecodingGrayscalers(NSProject project) {
		return project.getDecodingConfig().getGrayscalers();
	}

	/**
	 * RGB decoders are used directly. Monochrome decoders are wrapped in
	 * MultiGrayscalerRGBDecoder2D with the decoding grayscalers. Any other type is logged and
	 * yields null.
	 */
	protected RGBDecoder2D makeRGBDecoder(Decoder2D decoder2DToUse, NSProject project) {
		RGBDecoder2D ret;
		if (decoder2DToUse instanceof RGBDecoder2D) {
			ret = (RGBDecoder2D) decoder2DToUse;
		} else if (decoder2DToUse instanceof MonochromeDecoder2D) {
			ret= new MultiGrayscalerRGBDecoder2D((MonochromeDecoder2D) decoder2DToUse, getDecodingGrayscalers(project));
		} else {
			logger.error("Unsupported Decoder2D of class " + decoder2DToUse.getClass().getCanonicalName());
			ret = null;
		}
		return ret;
	}

	/**
	 * Returns null in three cases: the stamp has no validator configuration, the configuration has
	 * no OCR settings, or the factory gives no checker. Otherwise it decodes using the OCR area,
	 * the decoding report and the stamp geometry's code size. The OCR metrics join the shared
	 * metrics, and the mandatory flag is copied onto the returned report.
	 */
	protected OcrReport manageOcr(RGBImage sourceImage, ImageStampQualityReport ret, Metrics metrics) {
		if (ret.getStamp().getValidatorConfiguration() == null) {
			return null;
		}
		OcrConfigForStamp ocrConfigForStamp = ret.getStamp().getValidatorConfiguration().getOcrConfigForStamp();
		if (ocrConfigForStamp == null) {
			return null;
		}

		OcrChecker ocrChecker = OcrCheckerFactory.INSTANCE
				.makeOcrChecker(ocrConfigForStamp);

		if (ocrChecker == null) {
			return null;
		}

		OcrReport ocrReport =
				ocrChecker
						.decode(
								sourceImage,
								ret.getStamp().getValidatorConfiguration().getOcrConfigForStamp().getArea(),
								ret.getDecodingReport(),
								ret.getStamp().getGeometry().getCodeSizeMillis());
		metrics.putMetrics(ocrReport.getMetrics());
		ocrReport.setSuccessMandatory(ocrConfigForStamp.isMandatory());

		return ocrReport;
	}

	/**
	 * Applies only to QR stamps. Each enabled E or C result is stored twice: as an image checker
	 * result and as an anticopy result. The validator configuration is read without a null test
	 * because performStampRelatedChecks returns early when it is null.
	 */
	protected void performAnticopyChecks(ImageStampQualityReport ret, RGBImage sourceImage) {
		if (ret.getStamp().getSymbolType() == SymbolType.QR) {
			if (ret.getStamp().getValidatorConfiguration().getSymbolValidation().getECheck().getEnableECheck()) {
				CheckerResult result = eChecker.checkRgbImage(ret.getStamp(), ret.getDecodingReport(), sourceImage);
				ret.addImageCheckerResult(result);
				ret.addAnticopyCheckerResult(result);
			}
			if (ret.getStamp().getValidatorConfiguration().getSymbolValidation().getCCheck().getEnableCCheck()) {
				CheckerResult result = cChecker.check(ret.getStamp(), ret.getDecodingReport(), sourceImage);
				ret.addImageCheckerResult(result);
				ret.addAnticopyCheckerResult(result);
			}
		}
	}

	/**
	 * Perform actual decoding of 2D code
	 */
	protected void performDecodingStep(RGBImage sourceImage, ImageStampQualityReport ret) {
		ImagesLogger.logImage("performDecodingStep", sourceImage);
		logger.info("[measuring-time]: before DefaultImageStampQualityValidator.decode");
		decode(ret, sourceImage);
		logger.info("[measuring-time]: after DefaultImageStampQualityValidator.decode");
		if (ret.hasFailed()) {
			return;
		}
	}

	/**
	 * Exposure is judged on the image as captured and sharpness on the balanced one. If exposure
	 * makes the report fail, sharpness is skipped. In this class, doValidate calls this only when
	 * ImageValidationConfig is set.
	 */
	protected void performImageQualityChecks(ImageStampQualityReport ret, RGBImage sourceImage, RGBImage sourceImage8) {
		ImageValidationConfig imageValidationConfig = ret.getStamp().getImageValidationConfig();
		IntRectangle roi = prepareImageQualityCheckersRoi(sourceImage, ret.getDecodingReport(), imageValidationConfig);
		logger.info("Image quality checkers' roi:" + roi);

		checkExposure(sourceImage, roi, ret, imageValidationConfig);
		if (ret.hasFailed()) {
			return;
		}
		checkSharpness(sourceImage8, roi, ret, imageValidationConfig);
	}

	protected void performStampRelatedChecks(ImageStampQualityReport ret, RGBImage sourceImage, RGBImage sourceImage8) {
		// at this point we have the stamp, at least
		if (ret.getStamp().getValidatorConfiguration() == null) {
			logger.warn("Stamp has null ValidatorConfiguration");
			return;
		}

		// The module size, geometry, anticopy, reflections and mandatory-features checks run in
		// sequence with no hasFailed test between them, so every applicable result is recorded.
		CheckerResult moduleSize = moduleSizeChecker.checkModuleSize(ret.getStamp(), ret.getDecodingReport());
		ret.addImageCheckerResult(moduleSize);

		CheckerResult geometry = geometryChecker.checkPerspectiveDeformation(ret.getStamp(), ret.getDecodingReport());
		ret.addImageCheckerResult(geometry);

		performAnticopyChecks(ret, sourceImage);

		if (ret.getStamp().getImageValidationConfig() != null) {
			// Reflections are judged on both the captured and the balanced image, using the
			// stamp's reflections settings and grayscaler.
			ReflectionsChecker reflectionsChecker = new ReflectionsChecker(ret.getStamp().getImageValidationConfig().getReflectionsCheck(), ret.getStamp().getImageValidationConfig().getGrayscaler());
			CheckerResult reflectionsCheckResult = reflectionsChecker.checkReflections(sourceImage, sourceImage8, ret.getStamp(), ret.getDecodingReport());
			ret.addImageCheckerResult(reflectionsCheckResult);
		} else {
			logger.warn("Stamp has null ImageValidationConfig");
		}

		CheckerResult mandatoryFeaturesCheckResult = mandatoryFeaturesInImageChecker.checkMandatoryFeatures(sourceImage, ret.getStamp(), ret.getDecodingReport());
		ret.addImageCheckerResult(mandatoryFeaturesCheckResult);
	}
}
