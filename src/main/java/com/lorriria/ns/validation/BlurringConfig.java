/*
 * Holds a JSON-bound blur-level range whose bounds default to 0 and 3, with unknown JSON keys
 * ignored; the setters store values as given, with no ordering check between the two bounds.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BlurringConfig {

	private static final int DEFAULT_MIN_BLUR_LEVEL = 0;
	private static final int DEFAULT_MAX_BLUR_LEVEL = 3;

	private int minBlurLevel = DEFAULT_MIN_BLUR_LEVEL;
	private int maxBlurLevel = DEFAULT_MAX_BLUR_LEVEL;

	public int getMinBlurLevel() {
		return minBlurLevel;
	}

	public void setMinBlurLevel(int minBlurLevel) {
		this.minBlurLevel = minBlurLevel;
	}

	public int getMaxBlurLevel() {
		return maxBlurLevel;
	}

	public void setMaxBlurLevel(int maxBlurLevel) {
		this.maxBlurLevel = maxBlurLevel;
	}
}
