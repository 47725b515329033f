/*
 * Counts glare on the dark modules of a decoded code, and fails when the glare share of the tested
 * pixels exceeds a configured allowance. checkReflections converts both images to grey: the
 * reflection image uses this checker's grayscaler and the sampled image uses the stamp's sampling
 * grayscaler. It then visits each module that the decoding report's read matrix marks black and
 * tests the pixels in a disc around the module centre. The resulting fraction, both thresholds,
 * the allowance and the elapsed time are stored as metrics.
 */
package com.lorriria.ns.validating.checker.provided;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.image.filter.grayscaler.YGrayscaler;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.stamp.CheckFailure;
import com.lorriria.ns.stamp.CheckerResult;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.validation.ReflectionsCheckerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectionsChecker {

	private static final Logger LOGGER = LoggerFactory.getLogger(ReflectionsChecker.class.getName());

	/**
	 * Fraction of the module size used as the disc radius. A module size of 8 pixels gives a
	 * radius of 2.
	 */
	private float radiusFactor = 0.25f;

	private ReflectionsCheckerConfig config;

	private final Grayscaler grayscaler;

	public ReflectionsChecker() {
		this(new ReflectionsCheckerConfig(), new YGrayscaler());
	}

	public ReflectionsChecker(final ReflectionsCheckerConfig config, final Grayscaler grayscaler) {
		this.config = config;
		this.grayscaler = grayscaler;
	}

	public final CheckerResult checkReflections(final RGBImage sampledImage,
			final RGBImage imageForReflections,
			final Stamp stamp,
			final DecodingReport dreport) {
		final long begin = System.currentTimeMillis();

		final CheckerResult result = new CheckerResult();

		float percent;

		final int decodedWidth = dreport.getDecodedWidth();
		final int decodedHeight = dreport.getDecodedHeight();
		final float moduleSize = dreport.getModuleSize();
		final float[] samplingCoordinates = dreport.getLinearSamplingCoordinates();
		final BinaryImage readMatrix = dreport.getReadMatrix();

		// Both grey images are read at the same x and y, so the two source images must share one
		// pixel coordinate frame.
		final MonochromeImage reflectImageGray = grayscaler.withSource(imageForReflections);
		final MonochromeImage sampledImageGray = stamp.getValidatorConfiguration().getSamplingGrayscaler()
				.withSource(sampledImage);

		float radius = moduleSize * this.radiusFactor;
		final float radiusSquared = radius * radius;

		// radiusInt bounds a square scan, and the strict test against radiusSquared trims it to a
		// disc. For a radius of 2, offsets run from -2 to 2 and only those with x² + y² < 4 are
		// tested: nine pixels, including (1,1) but excluding (2,0).
		int radiusInt = Math.round(radius);

		int modulePixelValue;

		int count = 0;
		int countError = 0;

		for (int moduleY = 0; moduleY < decodedHeight; moduleY++) {
			for (int moduleX = 0; moduleX < decodedWidth; moduleX++) {

				if (readMatrix.isBlack(moduleX, moduleY)) {

					// Sampling coordinates are interleaved x, y pairs stored in row-major module
					// order, which is why the index is doubled. Module (3, 1) in a code 10 modules
					// wide starts at (1 * 10 + 3) * 2 = 26.
					int baseSamplingCoordinatesIndex = ((moduleY * decodedWidth) + moduleX) << 1;
					final float moduleXCenter = samplingCoordinates[baseSamplingCoordinatesIndex];
					final float moduleYCenter = samplingCoordinates[baseSamplingCoordinatesIndex + 1];

					for (int yModule = -radiusInt; yModule <= radiusInt; yModule++) {

						for (int xModule = -radiusInt; xModule <= radiusInt; xModule++) {

							// Check if pixel is within a circle of the given radius around the module center
							if ((xModule * xModule + yModule * yModule) < radiusSquared) {

								// Reflections checker
								final int x = Math.round(moduleXCenter + xModule);
								final int y = Math.round(moduleYCenter + yModule);

								modulePixelValue = reflectImageGray.getValue(x, y);

								// A pixel counts as a reflection when it is at least as bright as
								// the sampled image and above the max threshold. It also counts
								// whenever it exceeds the big threshold, regardless of the sampled
								// image.
								if ((modulePixelValue >= sampledImageGray.getValue(x, y) && modulePixelValue > config
										.getMaxThreshold()) || modulePixelValue > config.getBigThreshold()) {
									countError++;
								}
								count++;
							}
						}
					}
				}
			}
		}

		// With no black modules, or with a radius below 1 so that only the centre offset (0,0) is
		// tested and it fails the strict check, nothing is counted and the fraction falls back to
		// 0, which passes.
		if (count > 0) {

			percent = (float) countError / count;
		} else {
			percent = 0.0f;
		}

		LOGGER.debug("check: count = " + count + " - Reflections Checker = " + countError + " - % = " + percent);

		// percent is a fraction between 0 and 1 and is compared directly with the allowance. For
		// example, 12 errors among 400 pixels give 0.03.
		if (percent > config.getPercentageAllowedAboveMax()) {
			result.addFailure(Reason.MODULES_TOO_FLASHY);
		}

		// metrics
		result.getMetrics().putNumber(MetricsKey.image_check_reflectionsChecker_config_allowedAboveMax,
				config.getPercentageAllowedAboveMax());

		result.getMetrics().putNumber(MetricsKey.image_check_reflectionsChecker_result_valuesAboveMax, percent);

		// The duration is taken here, so the two threshold metrics written after it fall outside
		// the measured time.
		result.getMetrics().putDurationSince(MetricsKey.image_check_reflectionsChecker_duration, begin);

		result.getMetrics().putNumber(MetricsKey.image_check_reflectionsChecker_config_maxThreshold,
				config.getMaxThreshold());
		result.getMetrics().putNumber(MetricsKey.image_check_reflectionsChecker_config_bigThreshold,
				config.getBigThreshold());

		return result;
	}

	public enum Reason implements CheckFailure {
		MODULES_TOO_FLASHY
	}

	public enum MetricsKey implements Metrics.Key {
		image_check_reflectionsChecker_duration("Duration of reflection checker measure, in ms"),

		image_check_reflectionsChecker_config_allowedAboveMax("Config: Max value of reflections allowed above max"),

		image_check_reflectionsChecker_result_valuesAboveMax("Result: Measured value of reflections above max "),

		image_check_reflectionsChecker_config_maxThreshold(
				"Config: Max threshold parameter value used by reflections-check evaluation"),
		image_check_reflectionsChecker_config_bigThreshold(
				"Config: Big threshold parameter value used by reflections-check evaluation");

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
