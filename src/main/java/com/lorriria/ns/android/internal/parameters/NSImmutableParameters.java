/*
 * Fixed scanning constants that the backend cannot override; as interface fields they are
 * implicitly public, static and final.
 */
package com.lorriria.ns.android.internal.parameters;

/**
 * All NS configuration that can not be changed by backend will be stored in this interface
 */
public interface NSImmutableParameters {

	int VIEWFINDER_DEFAULT_SIZE_IN_PERCENT_OF_VIEW_BIGGEST_DIMENSION = 0;
	int VIEWFINDER_DEFAULT_SIZE_IN_PERCENT_OF_VIEW_SMALLEST_DIMENSION = 0;

	float CAMERA_VIEW_ANGLE = 30;
	int CAMERA2_FRAME_MAX_WIDTH_FOR_DECODE_ONLY = 1500;
	int CAMERA2_FRAME_MAX_WIDTH_FOR_YUV = 2000;

	@Deprecated
	float CAMERA2_FRAME_MIN_ZOOM_FACTOR = 2.3f;
	/**
	 * This value and the Quark crop divider below also serve as defaults of two ExtraConfigKeys
	 * entries, where a backend value replaces them.
	 */
	int CAMERA2_FRAME_MAX_WIDTH_FOR_QUARK_DEFAULT_VALUE = 700;

	int CAMERA2_SENSOR_CROP_MAX_WIDTH_FOR_RAW = 2000;

	float DIVIDER_OF_FRAME_SIZE_TO_CROP_SENSOR_FOR_QUARK_DEFAULT_VALUE = 0.25f;
	float DIVIDER_OF_FRAME_TO_CROP_SENSOR_FOR_RAW = 1f;
	float DIVIDER_OF_FRAME_TO_CROP_SENSOR_FOR_YUV = 1f;
	float DIVIDER_OF_FRAME_TO_CROP_SENSOR_FOR_DECODE_ONLY = 1f;

	int MAX_SIZE_OF_ENCODED_IMAGE_ALLOWED_TO_SEND = 6000000;
	int MAX_CONCURRENT_SCANNER_FRAME_OPERATIONS = 1;
	int REPEAT_AUTOFOCUS_DELAY_IN_MS = 300;

	boolean USE_TARGET_ASPECT_RATIO_FOR_PREVIEW = false;

}
