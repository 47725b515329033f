/*
 * Holds JSON-bound thresholds: a minimum and a maximum level (16 and 240 by default), a minimum
 * delta of 100, and the fractions allowed below the minimum and above the maximum, 0.1 each. No
 * check ties the values to one another, so a minimum above the maximum is stored as given.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExposureCheckerConfig {

	private static final int DEFAULT_MIN_THRESHOLD = 16;
	private static final int DEFAULT_MAX_THRESHOLD = 240;
	private static final int DEFAULT_MIN_DELTA = 100;
	private static final float DEFAULT_PERCENTAGE_ALLOWED_BELOW_MIN = 0.1f;
	private static final float DEFAULT_PERCENTAGE_ALLOWED_ABOVE_MAX = 0.1f;

	/**
	 * Declared with initialisers, so the defaults apply both to new ExposureCheckerConfig() and to
	 * any key missing from the JSON that Jackson reads.
	 */
	private int minThreshold = DEFAULT_MIN_THRESHOLD;
	private int maxThreshold = DEFAULT_MAX_THRESHOLD;
	private int minDelta = DEFAULT_MIN_DELTA;
	private float percentageAllowedBelowMin = DEFAULT_PERCENTAGE_ALLOWED_BELOW_MIN;
	private float percentageAllowedAboveMax = DEFAULT_PERCENTAGE_ALLOWED_ABOVE_MAX;

	public int getMinThreshold() {
		return minThreshold;
	}

	public void setMinThreshold(int minThreshold) {
		this.minThreshold = minThreshold;
	}

	public int getMaxThreshold() {
		return maxThreshold;
	}

	public void setMaxThreshold(int maxThreshold) {
		this.maxThreshold = maxThreshold;
	}

	public int getMinDelta() {
		return minDelta;
	}

	public void setMinDelta(int minDelta) {
		this.minDelta = minDelta;
	}

	public float getPercentageAllowedBelowMin() {
		return percentageAllowedBelowMin;
	}

	public void setPercentageAllowedBelowMin(float percentageAllowedBelowMin) {
		this.percentageAllowedBelowMin = percentageAllowedBelowMin;
	}

	public float getPercentageAllowedAboveMax() {
		return percentageAllowedAboveMax;
	}

	public void setPercentageAllowedAboveMax(float percentageAllowedAboveMax) {
		this.percentageAllowedAboveMax = percentageAllowedAboveMax;
	}

}
