/*
 * Holds the settings of a check that is off by default, bound from JSON with unknown keys ignored.
 * The settings are a minimum length, a count of allowed violations, a sharpness floor, an allowed
 * average deviation, and a min/max pair for bins below the image maximum. The constructor loads
 * each field from its DEFAULT_ constant. equals compares all seven fields, and hashCode uses the
 * six integer ones.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ECheckerConfig {

	private static final boolean DEFAULT_ENABLE_E_CHECK = false;
	private static final int DEFAULT_MIN_LENGTH = 220;
	// How many such violations allowed, while it's still looks like E
	private static final int DEFAULT_NUM_ALLOWED = 25;
	private static final int DEFAULT_MIN_SHARPNESS = 10;
	private static final int DEFAULT_AVG_DEVIATION_ALLOWED = 15; // Allowed deviation bins validation of the average

	private static final int DEFAULT_MIN_BINS_BELOW_IMG_MAX_ALLOWED = 4;
	private static final int DEFAULT_MAX_BINS_BELOW_IMG_MAX_ALLOWED = 50;

	/**
	 * Jackson builds the object here before applying setters, so JSON that omits a key leaves the
	 * default in place. With these values the minimum bins (4) are below the maximum (50), an
	 * order the setters do not enforce.
	 */
	public ECheckerConfig() {
		enableECheck = DEFAULT_ENABLE_E_CHECK;
		minLength = DEFAULT_MIN_LENGTH;
		numAllowed = DEFAULT_NUM_ALLOWED;
		minSharpness = DEFAULT_MIN_SHARPNESS;
		avgDeviationAllowed = DEFAULT_AVG_DEVIATION_ALLOWED;
		minBinsBelowImgMaxAllowed = DEFAULT_MIN_BINS_BELOW_IMG_MAX_ALLOWED;
		maxBinsBelowImgMaxAllowed = DEFAULT_MAX_BINS_BELOW_IMG_MAX_ALLOWED;
	}

	private boolean enableECheck;
	private int minLength;
	private int numAllowed;
	private int minSharpness;
	private int avgDeviationAllowed;
	private int minBinsBelowImgMaxAllowed;
	private int maxBinsBelowImgMaxAllowed;

	public boolean getEnableECheck() {
		return enableECheck;
	}

	public void setEnableECheck(boolean enableECheck) {
		this.enableECheck = enableECheck;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public int getNumAllowed() {
		return numAllowed;
	}

	public void setNumAllowed(int numAllowed) {
		this.numAllowed = numAllowed;
	}

	public int getMinSharpness() {
		return minSharpness;
	}

	public void setMinSharpness(int minSharpness) {
		this.minSharpness = minSharpness;
	}

	public int getAvgDeviationAllowed() {
		return avgDeviationAllowed;
	}

	public void setAvgDeviationAllowed(int avgDeviationAllowed) {
		this.avgDeviationAllowed = avgDeviationAllowed;
	}

	public int getMinBinsBelowImgMaxAllowed() {
		return minBinsBelowImgMaxAllowed;
	}

	public void setMinBinsBelowImgMaxAllowed(int minBinsBelowImgMaxAllowed) {
		this.minBinsBelowImgMaxAllowed = minBinsBelowImgMaxAllowed;
	}

	public int getMaxBinsBelowImgMaxAllowed() {
		return maxBinsBelowImgMaxAllowed;
	}

	public void setMaxBinsBelowImgMaxAllowed(int maxBinsBelowImgMaxAllowed) {
		this.maxBinsBelowImgMaxAllowed = maxBinsBelowImgMaxAllowed;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ECheckerConfig that = (ECheckerConfig) o;

		if (enableECheck != that.enableECheck) {
			return false;
		}
		if (minLength != that.minLength || numAllowed != that.numAllowed || minSharpness != that.minSharpness
			|| avgDeviationAllowed != that.avgDeviationAllowed
			|| minBinsBelowImgMaxAllowed != that.minBinsBelowImgMaxAllowed
			|| maxBinsBelowImgMaxAllowed != that.maxBinsBelowImgMaxAllowed) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Equal configs always hash alike, since the flag left out here is still compared in
		// equals. Defaults give 31 * 25 + 220 = 995, then 995 + 10 + 15 + 4 + 50 = 1074. Only
		// numAllowed is weighted, so the other five fields can trade values without changing the
		// hash.
		int result = 31 * numAllowed + minLength;
		result = result + minSharpness + avgDeviationAllowed + minBinsBelowImgMaxAllowed + maxBinsBelowImgMaxAllowed;
		return result;
	}
}
