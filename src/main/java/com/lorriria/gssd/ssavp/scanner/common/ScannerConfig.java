/*
 * Holds scanner settings as a map from key constants to values of any type; the keys come from
 * enums implementing the ScannerParametersKeys marker. Callers write with setParameter and read
 * either untyped or through typed getters. Those getters cast the stored object and report a value
 * of the wrong type as InvalidValueException. The nested enums list the keys for each scanner kind
 * and the white-balance choices, each tied to a camera2 auto-white-balance mode.
 */
package com.lorriria.gssd.ssavp.scanner.common;

import android.hardware.camera2.CameraMetadata;

import java.util.HashMap;
import java.util.Map;

public class ScannerConfig {
    private final Map<ScannerParametersKeys, Object> parameters = new HashMap<>();

    public Object getParameter(ScannerParametersKeys key) {
        return parameters.get(key); // this may return null
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(ScannerParametersKeys key, Class<T> clazz) throws InvalidValueException {
        return (T) parameters.get(key); // this may return null
    }

    public boolean getParameterAsBoolean(ScannerParametersKeys key) throws InvalidValueException {
        Object paramObject = parameters.get(key);
        try {
            // A missing key or null value fails on unboxing with NullPointerException, which the
            // catch does not cover; only a value of another type becomes InvalidValueException.
            // The same holds for the float and int getters.
            return (Boolean) paramObject;
        } catch (ClassCastException e) {
            throw new InvalidValueException("Could not get Boolean for key " + key + " but got " +
                    (paramObject == null ? "null" : paramObject.getClass().getCanonicalName()), e);
        }
    }

    public float getParameterAsFloat(ScannerParametersKeys key) throws InvalidValueException {
        Object paramObject = parameters.get(key);
        try {
            // There is no widening here: an Integer 5 stored under the key raises
            // InvalidValueException, whereas getParameterAsLong accepts it.
            return (Float) paramObject;
        } catch (ClassCastException e) {
            throw new InvalidValueException("Could not get Float for key " + key + " but got " +
                    (paramObject == null ? "null" : paramObject.getClass().getCanonicalName()), e);
        }
    }

    public int getParameterAsInt(ScannerParametersKeys key) throws InvalidValueException {
        Object paramObject = parameters.get(key);
        try {
            return (Integer) paramObject;
        } catch (ClassCastException e) {
            throw new InvalidValueException("Could not get Integer for key " + key + " but got " +
                    (paramObject == null ? "null" : paramObject.getClass().getCanonicalName()), e);
        }
    }

    public long getParameterAsLong(ScannerParametersKeys key) throws InvalidValueException {
        Object paramObject = parameters.get(key);
        try {
            // A missing key throws NullPointerException, not InvalidValueException; any stored number is read as a
            // long, since the configs store the delay as an int.
            return ((Number) paramObject).longValue();
        } catch (ClassCastException e) {
            throw new InvalidValueException("Could not get Long for key " + key + " but got " +
                    (paramObject == null ? "null" : paramObject.getClass().getCanonicalName()), e);
        }
    }

    public WB getParameterAsWB(ScannerParametersKeys key) throws InvalidValueException {
        Object paramObject = parameters.get(key);
        try {
            // No unboxing takes place, so a missing key returns null instead of throwing.
            return (WB) paramObject;
        } catch (ClassCastException e) {
            throw new InvalidValueException("Could not get WB for key " + key + " but got " +
                    (paramObject == null ? "null" : paramObject.getClass().getCanonicalName()), e);
        }
    }


    /**
     * True even when the stored value is null.
     */
    public boolean hasParameter(ScannerParametersKeys parameter) {
        return parameters.containsKey(parameter);
    }

    public void setParameter(ScannerParametersKeys parameter, Object value) {
        // Replaces any earlier value; the type is checked only when a typed getter reads it.
        parameters.put(parameter, value);
    }


    public static class InvalidValueException extends Exception {
        InvalidValueException(String msg, Exception e) {
            super(msg, e);
        }
    }

    /**
     * Marker implemented by the key enums so that one map holds keys of both scanner kinds.
     */
    public interface ScannerParametersKeys {}

    public enum WB {
        /**
         * Each constant carries the camera2 auto-white-balance mode returned by getValue.
         */
        AUTO(CameraMetadata.CONTROL_AWB_MODE_AUTO),
        INCANDESCENT(CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT),
        FLUORESCENT(CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT),
        WARM_FLUORESCENT(CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT),
        DAYLIGHT(CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT),
        CLOUDY_DAYLIGHT(CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);

        private final int value;
        WB(int value)
        {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Scanner2Keys implements ScannerParametersKeys {
        SCANNER2_PREFER_RAW_IMAGES,

        /**
         * A separate constant from the Scanner1Keys one of the same name, so the two are different
         * map keys.
         */
        SCANNER_MAX_CONCURRENT_OPERATIONS, // shared with Scanner1Keys
        SCANNER2_USE_TARGET_ASPECT_RATIO,
        SCANNER2_PREVIEW_MUST_MATCH_FRAME_ASPECT_RATIO,
        SCANNER2_WHITE_BALANCE_PREFERENCE,

        SCANNER2_CAMERA_IMAGE_SETUP_SELECTOR,

        SCANNER2_DOES_WANT_PREVIEW_FULLY_ON_SCREEN
    }

    public enum Scanner1Keys implements ScannerParametersKeys {
        SCANNER1_REPEAT_AUTOFOCUS_DELAY_IN_MS,
        SCANNER1_CAMERA_VIEW_ANGLE,
        SCANNER_MAX_CONCURRENT_OPERATIONS // shared with Scanner2Keys
    }
}
