package com.lorriria.gssd.ssavp.scanner2.frame;

import android.hardware.camera2.CameraCharacteristics;

import com.lorriria.ssavp.logger.Logger;

/**
 * Each subclass turns camera2 characteristics into a CameraImageSetup; the focus-distance helpers
 * are shared.
 */
public abstract class CameraImageSetupSelector {
	/**
	 * This is the runtime subclass name, so log lines show which selector ran.
	 */
	protected final String tag = getClass().getSimpleName();

	/**
	 * Callers must handle null: the target-size implementation returns null when no frame size
	 * fits.
	 */
	public abstract CameraImageSetup selectCameraImageSetup(boolean sensorSizedFrame, int imageFormat, CameraCharacteristics camera2Characteristics);

	/**
	 * Minimum focus distance is provided by the camera
	 * as the reciprocal of the distance in diopters (1/m)
	 * null: the default minimum focus distance is used instead
	 * @return minimum focus distance expressed in millimeters
	 */
	protected float computeMinFocusDistanceInMm(CameraCharacteristics camera2Characteristics) {
		float minFocusDistance = 1000F/getDefaultMinFocusDistanceInMm();
		// The camera reports this value in diopters, which is 1000 divided by the distance in mm.
		Float privateMinimumFocusDistanceInDiopters = camera2Characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);

		if (privateMinimumFocusDistanceInDiopters != null) {
			// A reported value replaces the default, so the default is used only when the key is
			// absent.
			minFocusDistance = privateMinimumFocusDistanceInDiopters;
		}

		// The calibration is read only for the log line and does not change the result.
		Integer calibration = camera2Characteristics.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
		String calibrationDescription = describeCalibration(calibration);
		// Diopters to mm: 10 diopters gives 1000/10 = 100 mm. A value of 0 gives float Infinity,
		// not an exception.
		float minFocusDistanceInMm = 1000F/minFocusDistance;
		Logger.v(tag, "minFocusDistanceInMm = " + minFocusDistanceInMm + " (" + calibrationDescription + ")");
		return minFocusDistanceInMm;
	}

	/**
	 * Null and unknown codes return text rather than throwing, so the logging caller never fails
	 * here.
	 */
	protected String describeCalibration(Integer calibration) {
		if (calibration == null) {
			return "unprovided";
		}
		switch(calibration) {
			case CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_UNCALIBRATED:
				return "UNCALIBRATED";
			case CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_APPROXIMATE:
				return "APPROXIMATE";
			case CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_CALIBRATED:
				return "CALIBRATED";
			default:
				return "Unexpected value (" + calibration + ")";
		}
	}

	/**
	 * This is converted to diopters first, then goes through the same diopter-to-mm conversion as a value read from the camera.
	 */
	private float defaultMinFocusDistanceInMm = 120;

	/**
	 * Default minimum focus distance in millimeters
	 */
	public float getDefaultMinFocusDistanceInMm() {
		return defaultMinFocusDistanceInMm;
	}

	/**
	 * Default minimum focus distance in millimeters
	 */
	public void setDefaultMinFocusDistanceInMm(float defaultMinFocusDistanceInMm) {
		this.defaultMinFocusDistanceInMm = defaultMinFocusDistanceInMm;
	}
}
