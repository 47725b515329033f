/*
 * Maps backend-supplied string settings to typed values, falling back to a built-in default string
 * when a key is absent. Each constant pairs a backend key with its default, and every typed getter
 * parses the result of getAsString, so a malformed numeric value surfaces as a
 * NumberFormatException where it is read.
 */
package com.lorriria.ns.android.internal.parameters;

import java.util.Map;

/**
 * All NS configuration from backend with names and default values goes here
 */
public enum ExtraConfigKeys {

	QUARK_LOCATORS_THRESHOLD_FOR_UI("locatorThresholdForUi", "30"),
	QUARK_BEST_ALIGNMENT_THRESHOLD_FOR_UI("bestAlignmentThresholdForUi", "40"),
	QUARK_DIVIDER_OF_FRAME_SIZE_TO_CROP_SENSOR("dividerOfFrameSizeToCropSensor", String.valueOf(NSImmutableParameters.DIVIDER_OF_FRAME_SIZE_TO_CROP_SENSOR_FOR_QUARK_DEFAULT_VALUE)),
	QUARK_CAMERA2_FRAME_MAX_WIDTH_FOR_QUARK("camera2FrameMaxWidth", String.valueOf(NSImmutableParameters.CAMERA2_FRAME_MAX_WIDTH_FOR_QUARK_DEFAULT_VALUE)),
	QUARK_SKIP_FRAME_NOT_AE_READY("skipFramesNotAEReady", String.valueOf(false)),
	QUARK_SKIP_FRAME_NOT_AF_READY("skipFramesNotAFReady", String.valueOf(false)),
	QUARK_NON_PROGRESS_TIMEOUT("nonProgressTimeout", String.valueOf(InternalCustomization.DEFAULT_QUARK_NON_PROGRESSION_DELAY_IN_SEC_BEFORE_SENDING_IMAGE));

	private final String key;
	private final String defaultValue;

	ExtraConfigKeys(String key, String defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public boolean getAsBoolean(Map<String, String> extraConfigs) {
		return Boolean.parseBoolean(getAsString(extraConfigs));
	}

	public float getAsFloat(Map<String, String> extraConfigs) {
		return Float.parseFloat(getAsString(extraConfigs));
	}

	public int getAsInt(Map<String, String> extraConfigs) {
		return Integer.parseInt(getAsString(extraConfigs));
	}

	public String getAsString(Map<String, String> extraConfigs) {
		// Presence is tested with containsKey, so an entry explicitly mapped to null overrides the
		// default; getAsBoolean then yields false, while getAsInt and getAsFloat throw.
		return extraConfigs.containsKey(key) ? extraConfigs.get(key) : defaultValue;
	}

}
