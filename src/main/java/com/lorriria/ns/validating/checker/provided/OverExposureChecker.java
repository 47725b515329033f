package com.lorriria.ns.validating.checker.provided;

import com.lorriria.ns.stamp.CheckerResult;
import com.lorriria.ns.validation.ExposureCheckerConfig;

/**
 * Over exposure checker class
 * 
 */
public final class OverExposureChecker extends ExposureChecker {

	/**
	 * Constructs a over exposure checker with custom configuration params
	 * 
	 * @param config
	 */
	public OverExposureChecker(final ExposureCheckerConfig config) {
		super(config);
		// Repeats the superclass default so every pixel is visited.
		step = 1;
	}

	// Only over exposure is checked
	@Override
	protected final void addFailuresToResult(final CheckerResult result,
			final int count,
			final int lowPixels,
			final int highPixels,
			final int minValue,
			final int maxValue) {
		// Low counts and dynamic range are still computed as metrics but never produce failures.
		this.checkOverExposure(result, count, highPixels);
	}
}
