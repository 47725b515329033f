/*
 * Reads text by OCR from a colour image, with or without a pixel region, mask or relative region.
 * Every public decode path turns the image to grayscale with the configured grayscaler and may
 * mask out everything outside the expected text lines. It then rotates the image and runs OCR from
 * the strongest blur level down to none. The first reading that passes the confidence, pattern and
 * optional Luhn checks wins. Config, engine and validators are fixed at construction, and timing
 * and config metrics are written into each returned report.
 */
package com.lorriria.ns.validating.ocr;

import static com.lorriria.ns.image.transform.Rotator.CardinalRotation.NO_ROTATION;
import static com.lorriria.ns.validating.ocr.OcrFailures.OCR_AREA_OUT_OF_IMAGE;
import static com.lorriria.ns.validating.ocr.OcrFailures.OCR_INVALID_CONFIG;
import static com.lorriria.ns.validating.ocr.OcrFailures.OCR_LOW_LEVEL_EXCEPTION;
import static com.lorriria.ns.validating.ocr.OcrFailures.OCR_NOT_READ;
import static com.lorriria.ns.validating.ocr.OcrFailures.OCR_READ_INVALID_TEXT;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.geometry.FloatDimension;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.geometry.RelativeRoi;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.cropper.RGBCropper;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.image.filter.masking.AbstractMask;
import com.lorriria.ns.image.filter.masking.InsideMaskMonochromeImage;
import com.lorriria.ns.image.filter.masking.InsideMaskRgbImage;
import com.lorriria.ns.image.filter.masking.OrMask;
import com.lorriria.ns.image.filter.masking.RectangleMask;
import com.lorriria.ns.image.sampler.ImageSampler;
import com.lorriria.ns.image.sampler.ImageSampler.MissingSamplingCoordinatesException;
import com.lorriria.ns.image.sampler.ImageSampler.RoiOutOfImageException;
import com.lorriria.ns.image.source.MonochromePixelsSource;
import com.lorriria.ns.image.source.RGBPixelsSource;
import com.lorriria.ns.image.transform.LowPassFilter;
import com.lorriria.ns.image.transform.Rotator;
import com.lorriria.ns.image.transform.Rotator.CardinalRotation;
import com.lorriria.ns.log.ImagesLogger;
import com.lorriria.ns.ocr.OcrEngineWrapper;
import com.lorriria.ns.ocr.OcrLowLevelException;
import com.lorriria.ns.ocr.OcrResult;
import com.lorriria.ns.ocr.config.OcrCheckerConfig;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.reports.OcrMetrics;
import com.lorriria.ns.reports.OcrReport;
import com.lorriria.ns.validating.ocr.checks.ChecksumValidator;
import com.lorriria.ns.validating.ocr.checks.PatternValidator;
import com.lorriria.ns.validating.ocr.checks.TextValidator;

public final class OcrCheckerImpl implements OcrChecker {
	private final OcrCheckerConfig config;
	private final OcrEngineWrapper ocrEngine;
	private final TextValidator textValidator;
	/**
	 * Null when the config disables the Luhn check; decodeImage treats null as a pass.
	 */
	private final ChecksumValidator luhnChecker;

	/**
	 * Package-private, so in this package checkers come from OcrCheckerFactory; both validators
	 * are built once against the engine's charset.
	 */
	OcrCheckerImpl(OcrEngineWrapper ocrEngine, OcrCheckerConfig config) {
		this.config = config;
		this.ocrEngine = ocrEngine;
		this.textValidator = new PatternValidator(ocrEngine.getCharset(), config.getTextValidator());
		this.luhnChecker = (config.isCheckLuhn() ? new ChecksumValidator(ocrEngine.getCharset(), config.getLuhnIndex()) : null);
	}

	/**
	 * Swapping x with y and width with height lays a rectangle in the unrotated image when the
	 * lines will only run horizontally after a quarter turn.
	 */
	private static IntRectangle createRectangle(final int x, final int y, final int w, final int h,
	        final boolean swapHeightAndWidth) {
		if (swapHeightAndWidth) {
			return new IntRectangle(y, x, h, w);
		}
		return new IntRectangle(x, y, w, h);
	}

	/**
	 * Level 0 returns the input unchanged; level i passes 1 << (i - 1) to the filter, so levels 1,
	 * 2 and 3 give 1, 2 and 4.
	 */
	private static MonochromeImage applyLowPass(MonochromeImage in, final int i) {
		if (i == 0) {
			return in;
		}
		final byte[] newData = LowPassFilter.lowPass(1 << (i - 1), in.getPixels(), in.getWidth(), in.getHeight(), in
		        .getWidth());
		return new MonochromePixelsSource(in.getWidth(), in.getHeight(), newData);
	}

	/**
	 * Masks are built on the image before it is rotated, so for quarter turns the lines run along
	 * the height and the two sizes are swapped.
	 */
	private AbstractMask createRotatedMask(final int[] charsPerLine, final int width, final int height,
	        final CardinalRotation rotation) {
		AbstractMask mask;
		switch (rotation) {
			case ROTATION_CW_90:
			case ROTATION_CCW_90:
				mask = createLineMask(charsPerLine, height, width, true);
				break;
			case NO_ROTATION:
			case ROTATION_180:
			default:
				mask = createLineMask(charsPerLine, width, height, false);
				break;
		}
		return mask;
	}

	/**
	 * Builds one band per entry of charsPerLine, stacked from the top, centred along the length
	 * and sized by that line's share of the maximum. For example, with length 300, width 100,
	 * lines {10, 6} and a maximum of 10, lineHeight is 50 and each band is 55 high. The first band
	 * is 300 long at x 0, y 0, and the second is 180 long at x 60, y 50.
	 */
	private AbstractMask createLineMask(final int[] charsPerLine, final int totalLength, final int totalWidth,
	        final boolean swapHeightAndWidth) {
		AbstractMask mask;
		if (charsPerLine.length > 1) {
			final RectangleMask[] rects = new RectangleMask[charsPerLine.length];
			final int maxNumberOfCharsInLine = config.getTextValidator().getMaxCharsPerLine();
			// Rounding up makes the stacked bands cover the whole width even when it does not
			// divide evenly.
			final int lineHeight = (int) Math.ceil((float) totalWidth / charsPerLine.length);
			int lineVerticalId = 0;
			for (final int lineSize : charsPerLine) {
				final int lineLength = Math.round((float) totalLength * lineSize / maxNumberOfCharsInLine);
				// each line band is 10% taller than its share of the height
				final int borderLinesSize = lineHeight * 110 / 100;
				final int width = lineLength;
				final int height = borderLinesSize;
				final int x = (totalLength - lineLength) / 2;
				final int y = lineVerticalId * lineHeight;
				final IntRectangle rect = createRectangle(x, y, width, height, swapHeightAndWidth);
				// The loop counter doubles as the array index, so bands keep the order of
				// charsPerLine.
				rects[lineVerticalId] = new RectangleMask(rect);
				lineVerticalId++;
			}
			// The bands overlap by their extra 10%, and OrMask takes their union.
			mask = new OrMask(rects);
		}
		else {
			// Both a single line and an empty charsPerLine reach here, and the mask then covers
			// the whole area.
			final int x = 0, y = 0;
			final IntRectangle rect = createRectangle(x, y, totalLength, totalWidth, swapHeightAndWidth);
			mask = new RectangleMask(rect);
		}
		return mask;
	}

	/**
	 * Rotates once, then tries each blur level from config.getMaxBlur() down to 0. It returns on
	 * the first success and records the blur level that worked.
	 */
	private OcrReport decodeWithBlurs(final long startOfExecution, MonochromeImage mainGs,
	        final CardinalRotation rotation) {
		mainGs = Rotator.rotate(mainGs, rotation);

		OcrReport ocrReport = new OcrReport(OCR_LOW_LEVEL_EXCEPTION); // default report, kept if no blur level is tried
		for (int i = config.getMaxBlur(); i >= 0; i--) {
			final MonochromeImage blurredMainGs = applyLowPass(mainGs, i);
			ImagesLogger.logImage("ocr  blurr-" + i, blurredMainGs);

			ocrReport = decodeImage(blurredMainGs);
			if (ocrReport.isSuccessful()) {
				putMetrics(ocrReport.getMetrics(), startOfExecution, i, ocrReport);
				return ocrReport;
			}
		}

		// If every level failed, the report is the outcome of the unblurred attempt; metrics are
		// written with blur 0 either way.
		putMetricsWithoutBlur(ocrReport.getMetrics(), startOfExecution, ocrReport);
		return ocrReport;
	}

	/**
	 * Accepts a reading only if its confidence reaches the minimum, it has text, the pattern
	 * validator accepts it, and the Luhn check passes when configured. An engine exception becomes
	 * a failure report without any result.
	 */
	private OcrReport decodeImage(final MonochromeImage normalizedImage) {
		try {
			final OcrResult result = ocrEngine.doOCR(normalizedImage);
			System.out.println("OCR: " + result.getText() + " / " + result.getConfidence());
			if (result.getConfidence() >= config.getMinConfidence() && result.hasText()) {

				if (textValidator.validate(result.getText())) {
					if (luhnChecker == null || luhnChecker.validate(result.getText())) {
						return new OcrReport(result);
					}
				}
			}

			// Text read with too low a confidence is also classed as invalid text, not as unread.
			final OcrFailures report = (result.hasText() ? OCR_READ_INVALID_TEXT : OCR_NOT_READ);
			return new OcrReport(report, result);

		}
		catch (final OcrLowLevelException e) {
			return new OcrReport(OCR_LOW_LEVEL_EXCEPTION);
		}
	}

	private OcrReport decodeGrayscale(final RGBImage pixels, final CardinalRotation rotation) {
		// The start time is taken before grayscale conversion, so the recorded duration includes
		// it.
		final long startOfExecution = System.currentTimeMillis();
		final Grayscaler normalizedMonochrome = config.getGrayscaler().withSource(pixels);
		ImagesLogger.logImage("ocr grayscaled", normalizedMonochrome);
		return decodeWithBlurs(startOfExecution, normalizedMonochrome, rotation);
	}

	/**
	 * Result text and confidence are recorded only when the report has text; config values, blur
	 * level, diagnostics and elapsed time are always recorded.
	 */
	private void putMetrics(final Metrics rg, final long startOfExecution, final int blurLevel, final OcrReport report) {
		if (report.getText() != null) {
			rg.putText(OcrMetrics.image_ocr_result_text, report.getConcatenatedText());
			rg.putNumber(OcrMetrics.image_ocr_result_confidence, report.getConfidence());
		}

		rg.putText(OcrMetrics.image_ocr_config_grayscaler, config.getGrayscaler().getChannelName());
		rg.putText(OcrMetrics.image_ocr_config_alphabet, ocrEngine.getCharsetName());
		rg.putText(OcrMetrics.image_ocr_config_textValidation_charsPerLine, config.getTextValidator()
		        .getCharsPerLineMetricDescription());
		rg.putNumber(OcrMetrics.image_ocr_config_minConfidence, config.getMinConfidence());
		rg.putNumber(OcrMetrics.image_ocr_result_blur, blurLevel);
		rg.putText(OcrMetrics.image_ocr_result_diagnostics, report.getDiagnostics());
		rg.putDurationSince(OcrMetrics.image_ocr_duration, startOfExecution);
	}

	private void putMetricsWithoutBlur(final Metrics rg, final long startOfExecution, final OcrReport report) {
		putMetrics(rg, startOfExecution, 0, report);
	}

	@Override
	public final OcrReport decode(final RGBImage pixels, final IntRectangle roiOnPixels,
	        final CardinalRotation rotation) {
		final RGBCropper crop = RGBCropper.getInstanceByPixels(roiOnPixels).setSource(pixels);
		// The mask is sized to the crop before rotation; decodeWithBlurs applies the rotation
		// later.
		final AbstractMask mask = createRotatedMask(config.getTextValidator().getCharsPerLine(), crop.getWidth(), crop.getHeight(), rotation);
		return decode(crop, mask, rotation);
	}

	@Override
	public final OcrReport decode(final RGBImage pixels, final RelativeRoi roiOnPellet, final DecodingReport report,
	        final FloatDimension dimensions) {
		final long startOfExecution = System.currentTimeMillis();
		try {
			final Grayscaler normalizedMonochrome = config.getGrayscaler().withSource(pixels);
			ImagesLogger.logImage("ocr normalizedMonochrome", normalizedMonochrome);
			// Maps the relative region onto the grayscale image using the decoding report and
			// dimensions; it can throw the two sampler exceptions handled below.
			final MonochromePixelsSource croppedPellet = ImageSampler.INSTANCE.getSampleData(
			        report,
			        normalizedMonochrome,
			        dimensions,
			        roiOnPellet);

			// This path neither swaps mask axes nor rotates the image.
			final AbstractMask mask = createRotatedMask(config.getTextValidator().getCharsPerLine(), croppedPellet.getWidth(), croppedPellet.getHeight(), NO_ROTATION);

			// The out-of-mask colour is RGB, so it goes through a 1x1 image and the same
			// grayscaler to get the gray value used outside the mask.
			final InsideMaskMonochromeImage maskFilter = new InsideMaskMonochromeImage(
			        croppedPellet,
			        mask,
			        config.getGrayscaler()
			        .withSource(new RGBPixelsSource(1, 1, new int[] { config.getOutOfMaskColor() }))
			        .getValue(0, 0));
			ImagesLogger.logImage("ocr maskedMonochrome", maskFilter);

			return decodeWithBlurs(startOfExecution, maskFilter, NO_ROTATION);
		}
		catch (final RoiOutOfImageException e) {
			final OcrReport ocrReport = new OcrReport(OCR_AREA_OUT_OF_IMAGE);
			putMetricsWithoutBlur(ocrReport.getMetrics(), startOfExecution, ocrReport);
			return ocrReport;
		}
		catch (final MissingSamplingCoordinatesException e) {
			final OcrReport ocrReport = new OcrReport(OCR_INVALID_CONFIG);
			putMetricsWithoutBlur(ocrReport.getMetrics(), startOfExecution, ocrReport);
			return ocrReport;
		}
	}

	@Override
	public final OcrReport decode(final RGBImage pixels, final AbstractMask mask, final CardinalRotation rotation) {
		// Pixels outside the mask are painted with the configured colour before grayscale
		// conversion.
		final InsideMaskRgbImage maskedPellet = new InsideMaskRgbImage(pixels, mask, config.getOutOfMaskColor());
		return decodeGrayscale(maskedPellet, rotation);
	}

	@Override
	public final OcrReport decode(final RGBImage pixels, final CardinalRotation rotation) {
		// No crop or mask is applied, so OCR sees the whole image.
		return decodeGrayscale(pixels, rotation);
	}

	@Override
	public final OcrCheckerConfig getConfig() {
		return config;
	}
}
