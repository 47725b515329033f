/*
 * Refines the decoded grid, samples a fingerprint from the colour image under the stamp's mask,
 * and optionally runs the anti-DIY copy check. It packs these, together with the quality report's
 * decoding, stamp and OCR results, into a ValidImageReport. Each timed stage writes its duration
 * into the Metrics it is given, so the final report holds metrics from both validation phases. The
 * decoding report passed to grid adjustment is the same one that sampling and the anti-copy check
 * read afterwards.
 */
package com.lorriria.ns.validating.validators.authenticatableness;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyChecker;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.balancer.RawImageFilterHighBalancer8;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.image.source.RawBasedImage;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.reports.ImageStampQualityReport;
import com.lorriria.ns.reports.SamplingReport;
import com.lorriria.ns.reports.ValidImageReport;
import com.lorriria.ns.reports.ValidationReport;
import com.lorriria.ns.stamp.AntiCopyChecker;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.stamp.StampAuthenticatablenessValidator;
import com.lorriria.ns.validating.grid.DefaultGridAdjuster;
import com.lorriria.ns.validating.sampling.FingerprintSampler;

public final class DefaultAuthenticablenessValidator extends AbstractAuthenticablenessValidator {

	private final boolean antiCopyEnabled;
	private final boolean griddingEnabled;

	private DefaultAuthenticablenessValidator(boolean antiCopyEnabled, boolean griddingEnabled) {
		this.antiCopyEnabled = antiCopyEnabled;
		// gridding is always enabled, whatever the argument says
		this.griddingEnabled = true;
	}

	/**
	 * The anti-copy flag decides whether AntiDiyChecker runs or NOT_CHECKED_RESULT is reported.
	 */
	public static StampAuthenticatablenessValidator create(boolean antiCopyEnabled) {
		return new DefaultAuthenticablenessValidator(antiCopyEnabled, true);
	}

	@Override
	protected final ValidationReport validateAuthenticatableness(RGBImage image,
	                                                             ImageStampQualityReport imageStampQualityReport,
	                                                             Metrics metrics) {

		MonochromeImage monochromeImage = imageStampQualityReport.getDecodedMonochromeImage();
		if (griddingEnabled) {
			DecodingReport decodingReport = imageStampQualityReport.getDecodingReport();
			long start = System.currentTimeMillis();
			// Works on the decoding report and the decoded monochrome image from the quality
			// phase. Its return value, if any, is not used. The time taken is stored under the
			// liquid gridding key.
			new DefaultGridAdjuster(5).adjustGrid(decodingReport, monochromeImage);
			metrics.putDurationSince(StampAuthenticatablenessMetricsKey.image_gridding_liquid_duration, start);
		}

		RGBImage rgbImage;
		// Raw-based images are wrapped in RawImageFilterHighBalancer8, as the quality phase does
		// before decoding; other images are used as given. The result feeds both sampling and the
		// anti-copy check.
		if (image instanceof RawBasedImage) {
			rgbImage = new RawImageFilterHighBalancer8((RawBasedImage) image);
		} else {
			rgbImage = image;
		}

		Stamp.ValidatorConfiguration validatorConfiguration = imageStampQualityReport.getStamp().getValidatorConfiguration();
		Stamp stamp = imageStampQualityReport.getStamp();
		DecodingReport decodingReport = imageStampQualityReport.getDecodingReport();
		long start = System.currentTimeMillis();
		Grayscaler samplingGrayscaler = validatorConfiguration.getSamplingGrayscaler();
		// Records the sampling grayscaler by its simple class name and merges the sampler's own
		// metrics before sampling starts.
		metrics.putText(StampAuthenticatablenessMetricsKey.image_fingerprinting_config_channel,
				samplingGrayscaler.getClass().getSimpleName());
		metrics.putMetrics(FingerprintSampler.INSTANCE.buildMetrics());
		SamplingReport sampling = FingerprintSampler.INSTANCE.sample(decodingReport, rgbImage, samplingGrayscaler, stamp.getMask());
		metrics.putDurationSince(StampAuthenticatablenessMetricsKey.image_fingerprinting_duration, start);

		Stamp stamp2 = imageStampQualityReport.getStamp();
		DecodingReport decodingReport2 = imageStampQualityReport.getDecodingReport();
		AntiCopyChecker.AntiCopyCheckerResult checkerResult;
		// When anti-copy is disabled, nothing runs and the fixed NOT_CHECKED_RESULT is reported.
		// Otherwise AntiDiyChecker receives the shared metrics as well.
		if (!antiCopyEnabled) {
			checkerResult = AntiCopyChecker.AntiCopyCheckerResult.NOT_CHECKED_RESULT;
		} else {
			checkerResult = AntiDiyChecker.checkAnticopy(rgbImage, stamp2, decodingReport2, metrics);
		}

		return new ValidImageReport(metrics, imageStampQualityReport.getDecodingReport(), sampling, imageStampQualityReport.getStamp(), checkerResult, imageStampQualityReport.getOcrReport());
	}

}
