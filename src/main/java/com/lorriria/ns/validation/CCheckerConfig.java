/*
 * Holds the settings of a check that is off by default. Jackson binds it from JSON through the
 * no-argument constructor and the getter/setter pairs, and ignores unknown keys. The constructor
 * loads every field from its DEFAULT_ constant, so a property missing from the JSON keeps its
 * default. equals compares all eight fields, while hashCode mixes only the six integer ones.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CCheckerConfig {
	private static final boolean DEFAULT_ENABLE_C_CHECK = false;
	private static final float DEFAULT_SENSITIVITY_FACTOR = 0.04f;
	private static final int DEFAULT_PERCENT_TOLERANCE = 15;
	private static final int DEFAULT_PERCENT_ALLOWED = 25;
	private static final int DEFAULT_NUM_TO_DETECT = 100;
	private static final int DEFAULT_MIN_SHARPNESS = 10;
	private static final int DEFAULT_MAX_SHARPNESS = 250;
	private static final int DEFAULT_AVG_DEVIATION_ALLOWED = 25;

	/**
	 * Jackson calls this constructor before any setter, so the defaults assigned here are what
	 * remain for keys the JSON omits. The fields are declared below this constructor but are still
	 * set here before any use.
	 */
	public CCheckerConfig() {
		enableCCheck = DEFAULT_ENABLE_C_CHECK;
		sensitivityFactor = DEFAULT_SENSITIVITY_FACTOR;
		percentTolerance = DEFAULT_PERCENT_TOLERANCE;
		percentAllowed = DEFAULT_PERCENT_ALLOWED;
		numToDetect = DEFAULT_NUM_TO_DETECT;
		minSharpness = DEFAULT_MIN_SHARPNESS;
		maxSharpness = DEFAULT_MAX_SHARPNESS;
		avgDeviationAllowed = DEFAULT_AVG_DEVIATION_ALLOWED;
	}

	private boolean enableCCheck;
	private float sensitivityFactor;
	private int percentTolerance;
	private int percentAllowed;
	private int numToDetect;
	private int minSharpness;
	private int maxSharpness;
	private int avgDeviationAllowed;

	public boolean getEnableCCheck() {
		return enableCCheck;
	}

	public void setEnableCCheck(boolean enableCCheck) {
		this.enableCCheck = enableCCheck;
	}

	public float getSensitivityFactor() {
		return sensitivityFactor;
	}

	public void setSensitivityFactor(float sensitivityFactor) {
		this.sensitivityFactor = sensitivityFactor;
	}

	public int getPercentTolerance() {
		return percentTolerance;
	}

	public void setPercentTolerance(int percentTolerance) {
		this.percentTolerance = percentTolerance;
	}

	public int getPercentAllowed() {
		return percentAllowed;
	}

	public void setPercentAllowed(int percentAllowed) {
		this.percentAllowed = percentAllowed;
	}

	public int getNumToDetect() {
		return numToDetect;
	}

	public void setNumToDetect(int numToDetect) {
		this.numToDetect = numToDetect;
	}

	public int getMinSharpness() {
		return minSharpness;
	}

	public void setMinSharpness(int minSharpness) {
		this.minSharpness = minSharpness;
	}

	public int getMaxSharpness() {
		return maxSharpness;
	}

	public void setMaxSharpness(int maxSharpness) {
		this.maxSharpness = maxSharpness;
	}

	public int getAvgDeviationAllowed() {
		return avgDeviationAllowed;
	}

	public void setAvgDeviationAllowed(int avgDeviationAllowed) {
		this.avgDeviationAllowed = avgDeviationAllowed;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		CCheckerConfig config = (CCheckerConfig) o;

		// The flag is compared first and on its own; a difference in it or in any of the seven
		// remaining fields makes the configs unequal.
		if (enableCCheck != config.enableCCheck) {
			return false;
		}
		if (sensitivityFactor != config.sensitivityFactor || percentTolerance != config.percentTolerance
			|| numToDetect != config.numToDetect || percentAllowed != config.percentAllowed
			|| minSharpness != config.minSharpness || maxSharpness != config.maxSharpness
			|| avgDeviationAllowed != config.avgDeviationAllowed) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Leaving out the flag and the float still gives equal configs equal hashes, because
		// equals checks both. With defaults: 31 * 25 + 100 = 875, then 875 + 15 + 10 + 250 + 25 =
		// 1175. Only percentAllowed is weighted, so swapping values among the other integer fields
		// gives the same hash.
		int result = 31 * percentAllowed + numToDetect;
		result = result + percentTolerance + minSharpness + maxSharpness + avgDeviationAllowed;
		return result;
	}

}
