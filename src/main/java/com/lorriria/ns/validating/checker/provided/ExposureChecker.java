package com.lorriria.ns.validating.checker.provided;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.stamp.CheckFailure;
import com.lorriria.ns.stamp.CheckerResult;
import com.lorriria.ns.validation.ExposureCheckerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exposure checker class
 * 
 */
public class ExposureChecker {

	protected static final Logger LOGGER = LoggerFactory.getLogger(ExposureChecker.class.getName());

	protected final ExposureCheckerConfig config;

	// An extract factor. Step is used in the loops to iterate over the pixels and reduces the number of pixels to be
	// checked
	protected int step;

	/**
	 * Constructs a exposure checker with a default configuration params
	 */
	public ExposureChecker() {
		this(new ExposureCheckerConfig());
	}

	/**
	 * Constructs a exposure checker with custom configuration params
	 * 
	 * @param config
	 */
	public ExposureChecker(final ExposureCheckerConfig config) {
		this.config = config;
		step = 1;
	}

	/*
	 * Check if is under exposed image. If true add failure in result.
	 */
	protected void checkUnderExposure(final CheckerResult result, final int step, final int lessThanCount) {
		// Check under exposure
		if (lessThanCount > step * config.getPercentageAllowedBelowMin()) {
			LOGGER.info("Under Exposed image. Errors: " + lessThanCount);
			result.addFailure(Reason.UNDER_EXPOSED_IMAGE);
		}
	}

	/*
	 * Check if is over exposed image. If true add failure in result.
	 */
	protected void checkOverExposure(final CheckerResult result, final int count, final int biggerThanCount) {
		// Check over exposure
		if (biggerThanCount > count * config.getPercentageAllowedAboveMax()) {
			// The percentage uses integer division and divides by count; it is only reached when
			// biggerThanCount exceeds a product of count, but a count of 0 with a negative allowed
			// fraction would throw here.
			LOGGER.info("Over Exposed image. Errors: " + biggerThanCount + "(" + biggerThanCount * 100 / count + "%)");
			result.addFailure(Reason.OVER_EXPOSED_IMAGE);
		}
	}

	/*
	 * Check if is not enough dynamics. If true add failure in result.
	 */
	protected void checkDynamic(final CheckerResult result, final int minValue, final int maxValue) {
		// Check dynamic range
		if (maxValue - minValue < config.getMinDelta()) {
			LOGGER.info("Not Enough Dynamics. Delta: " + (maxValue - minValue));
			result.addFailure(Reason.NOT_ENOUGH_DYNAMIC_IMAGE);
		}
	}

	/**
	 * Checks if the image was too exposed and return the result
	 * 
	 * @param source
	 *            image to check
	 * @param area
	 *            sub area of image to check
	 * @return result with flag of exposure fail (if detect under or over exposure)
	 */
	public CheckerResult check(final MonochromeImage source, final IntRectangle area) {
		final long begin = System.currentTimeMillis();

		IntRectangle areaToCheck = area;
		// A null area means the whole image is checked.
		if (areaToCheck == null) {
			areaToCheck = new IntRectangle(0, 0, source.getWidth(), source.getHeight());
		}

		// Config metrics are added after the evaluation so they go into the result built by
		// checkExposureAndDynamic.
		final CheckerResult result = checkExposureAndDynamic(source, areaToCheck);

		// -> metrics
		// config
		result.getMetrics().putNumber(MetricsKey.image_check_exposure_config_minThreshold, config.getMinThreshold());
		result.getMetrics().putNumber(MetricsKey.image_check_exposure_config_maxThreshold, config.getMaxThreshold());
		result.getMetrics().putNumber(MetricsKey.image_check_exposure_config_minDelta, config.getMinDelta());

		result.getMetrics().putNumber(MetricsKey.image_check_exposure_config_allowedBelowMin,
				config.getPercentageAllowedBelowMin());
		result.getMetrics().putNumber(MetricsKey.image_check_exposure_config_allowedAboveMax,
				config.getPercentageAllowedAboveMax());

		LOGGER.debug("Exposure Result failures=" + result.getCheckFailures() + ", metrics= " + result.getMetrics());

		// Recorded last so the duration includes metric bookkeeping and the debug log.
		result.getMetrics().putDurationSince(MetricsKey.image_check_exposure_duration, begin);
		// <- metrics

		return result;

	}

	// ---------------------------------------------------------------------------------------------

	private CheckerResult checkExposureAndDynamic(final MonochromeImage source, final IntRectangle area) {
		// Starting min at MAX_VALUE and max at 0 means an empty area reports a dynamic of 0 -
		// MAX_VALUE, a large negative number, which then fails the dynamic check.
		int minValue = Integer.MAX_VALUE;
		int maxValue = 0;
		int count = 0;
		int value;
		int highPixels = 0;
		int lowPixels = 0;

		// With step 1 every pixel of the area is visited; a larger step samples every step-th row
		// and column, and count reflects only the visited pixels.
		for (int y = 0; y < area.getHeight(); y += step) {
			for (int x = 0; x < area.getWidth(); x += step) {

				// Get pixel value
				value = source.getValue(area.getX() + x, area.getY() + y);

				// Track min and max values
				minValue = Math.min(value, minValue);
				maxValue = Math.max(value, maxValue);

				// The else makes the two counts exclusive, so a pixel counts as low or high, never
				// both, and pixels equal to a threshold count as neither.
				if (value < config.getMinThreshold()) {
					lowPixels++;

				} else
					if (value > config.getMaxThreshold()) {
						highPixels++;
					}
				count++;
			}
		}

		final CheckerResult result = new CheckerResult();

		// Set metrics.
		result.getMetrics().putNumber(MetricsKey.image_check_exposure_valuesBelowMin, lowPixels);
		result.getMetrics().putNumber(MetricsKey.image_check_exposure_valuesAboveMax, highPixels);
		result.getMetrics().putNumber(MetricsKey.image_check_exposure_valueDynamic, maxValue - minValue);

		// Set failures
		addFailuresToResult(result, count, lowPixels, highPixels, minValue, maxValue);

		return result;
	}

	/**
	 * Check for possible failures and adds to result
	 * 
	 * @param result
	 *            to add failures
	 * @param count
	 *            total pixels evaluated
	 * @param lowPixels
	 *            number of pixels below min threshold
	 * @param highPixels
	 *            number of pixels over max threshold
	 * @param minValue
	 *            minimum value in pixels (among evaluated)
	 * @param maxValue
	 *            max value in pixels (among evaluated)
	 */
	protected void addFailuresToResult(final CheckerResult result,
			final int count,
			final int lowPixels,
			final int highPixels,
			final int minValue,
			final int maxValue) {
		// count is passed where checkUnderExposure names its parameter step, so the limit is the
		// total evaluated count times the allowed fraction.
		checkUnderExposure(result, count, lowPixels);

		checkOverExposure(result, count, highPixels);

		checkDynamic(result, minValue, maxValue);

	}

	public enum Reason implements CheckFailure {
		OVER_EXPOSED_IMAGE,
		UNDER_EXPOSED_IMAGE,
		NOT_ENOUGH_DYNAMIC_IMAGE
	}

	// -> Metrics
	public enum MetricsKey implements Metrics.Key {
		image_check_exposure_duration("Duration of exposure-check evaluation [ms]"),

		image_check_exposure_config_minThreshold("Config: Min threshold parameter value used by exposure-check evaluation"),
		image_check_exposure_config_maxThreshold("Config: Max threshold parameter value used by exposure-check evaluation"),
		image_check_exposure_config_minDelta("Config: Min delta value of image dynamics used by exposure-check evaluation"),
		image_check_exposure_config_allowedBelowMin(
				"Config: Percentage of allowed values below the Min threshold used by exposure-check evaluation [float]"),
		image_check_exposure_config_allowedAboveMax(
				"Config: Percentage of allowed values above the Max threshold used by exposure-check evaluation [float]"),

		image_check_exposure_valuesBelowMin(
				"Number of values below the Min threshold used by exposure-check evaluation [int]"),
		image_check_exposure_valuesAboveMax(
				"Number of values above the Max threshold used by exposure-check evaluation [int]"),
		image_check_exposure_valueDynamic(
				"Value dynamic, i.e. max(values) - min(values) mesured by exposure-check evaluation [int]");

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
