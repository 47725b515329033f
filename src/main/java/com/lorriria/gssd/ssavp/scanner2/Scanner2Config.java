/*
 * Reads the Camera2 scanner's options from a ScannerConfig, one getter per key. Most getters first
 * check hasParameter and return a default when the key is absent. They then read the typed value
 * and fall back again when that read throws InvalidValueException. Some of these fallbacks are
 * logged as warnings and some are silent. getMaxConcurrentOperations reads without a presence
 * check and uses the same Scanner1 key as the Camera1 config, so both scanners share one setting.
 */
package com.lorriria.gssd.ssavp.scanner2;

import com.lorriria.gssd.ssavp.scanner.common.ScannerConfig;
import com.lorriria.gssd.ssavp.scanner2.frame.CameraImageSetupSelector;
import com.lorriria.ssavp.logger.Logger;

public class Scanner2Config {

    private static final String logTag = Scanner2Config.class.getName();

    /**
     * Public defaults. The getters below return DEFAULT_WB,
     * DEFAULT_SCANNER2_DOES_WANT_PREVIEW_FULLY_ON_SCREEN and
     * DEFAULT_SCANNER2_CAMERA_IMAGE_SETUP_SELECTOR directly, while their other fallbacks are
     * written as literals.
     */
    public static final int DEFAULT_MAX_CONCURRENT_OPERATIONS = 1;
    public static final float DEFAULT_FRAME_MIN_ZOOM_FACTOR = 1;
    public static final int DEFAULT_FRAME_MAX_WIDTH = 1080;
    public static final float DEFAULT_CAMERA2_SCALE_TO_CROP_SENSOR_SMALLER_THAN_FRAME_SIZE = 1;
    public static final ScannerConfig.WB DEFAULT_WB = ScannerConfig.WB.AUTO ;
    public static final boolean DEFAULT_DO_LIMIT_YUV_FRAME_TO_HALF_SENSOR = true;
    public static final boolean DEFAULT_SCANNER2_DOES_WANT_PREVIEW_FULLY_ON_SCREEN = false;
    /**
     * Because this is null, getCameraImageSetupSelector returns null both when the key is absent
     * and when its value fails to load.
     */
    public static final CameraImageSetupSelector DEFAULT_SCANNER2_CAMERA_IMAGE_SETUP_SELECTOR = null;

    private final ScannerConfig scannerConfig;

    public Scanner2Config(ScannerConfig scannerConfig) {
        this.scannerConfig = scannerConfig;
    }


    /**
     * Returns false both when the key is absent and when its value cannot be read as a boolean.
     */
    public boolean doesUseFrameSizeAsTargetAspectRatioMatching() {
        try {
            if (scannerConfig.hasParameter(ScannerConfig.Scanner2Keys.SCANNER2_PREVIEW_MUST_MATCH_FRAME_ASPECT_RATIO)) {
                return scannerConfig.getParameterAsBoolean(ScannerConfig.Scanner2Keys.SCANNER2_PREVIEW_MUST_MATCH_FRAME_ASPECT_RATIO);
            }
            else {
                return false;
            }
        } catch (ScannerConfig.InvalidValueException e) {
            String msg = "SCANNER2_PREVIEW_MUST_MATCH_FRAME_ASPECT_RATIO, using default (false).";
            Logger.w(logTag, msg, e);
            return false;
        }
    }

    /**
     * The two fallbacks differ: an absent key gives false, but a present value that cannot be read
     * gives true.
     */
    public boolean doesUseTargetAspectRatioMatching() {
        try {
            if (scannerConfig.hasParameter(ScannerConfig.Scanner2Keys.SCANNER2_USE_TARGET_ASPECT_RATIO)) {
                return scannerConfig.getParameterAsBoolean(ScannerConfig.Scanner2Keys.SCANNER2_USE_TARGET_ASPECT_RATIO);
            }
            else {
                return false;
            }
        } catch (ScannerConfig.InvalidValueException e) {
            String msg = "SCANNER2_USE_TARGET_ASPECT_RATIO, using default as in 3.7.1 (true).";
            Logger.w(logTag, msg, e);
            return true;
        }
    }


    /**
     * Both fallbacks are silent and write no log entry.
     */
    public boolean doesWantPreviewFullyOnScreen() {
        try {
            if (scannerConfig.hasParameter(ScannerConfig.Scanner2Keys.SCANNER2_DOES_WANT_PREVIEW_FULLY_ON_SCREEN)) {
                return scannerConfig.getParameterAsBoolean(ScannerConfig.Scanner2Keys.SCANNER2_DOES_WANT_PREVIEW_FULLY_ON_SCREEN);
            }
            else {
                return DEFAULT_SCANNER2_DOES_WANT_PREVIEW_FULLY_ON_SCREEN;
            }
        } catch (ScannerConfig.InvalidValueException e) {
            return DEFAULT_SCANNER2_DOES_WANT_PREVIEW_FULLY_ON_SCREEN;
        }
    }


    /**
     * Typed lookup through getParameter with the selector class. A value that fails to load is
     * treated the same as a missing key.
     */
    public CameraImageSetupSelector getCameraImageSetupSelector() {
        try {
            if (scannerConfig.hasParameter(ScannerConfig.Scanner2Keys.SCANNER2_CAMERA_IMAGE_SETUP_SELECTOR)) {
                return scannerConfig.getParameter(ScannerConfig.Scanner2Keys.SCANNER2_CAMERA_IMAGE_SETUP_SELECTOR, CameraImageSetupSelector.class);
            }
            else {
                return DEFAULT_SCANNER2_CAMERA_IMAGE_SETUP_SELECTOR;
            }
        } catch (ScannerConfig.InvalidValueException e) {
            return DEFAULT_SCANNER2_CAMERA_IMAGE_SETUP_SELECTOR;
        }
    }

    /**
     * True whenever the key is present, even when getCameraImageSetupSelector would fall back to
     * null for it.
     */
    public boolean hasCameraImageSetupSelector() {
        return scannerConfig.hasParameter(ScannerConfig.Scanner2Keys.SCANNER2_CAMERA_IMAGE_SETUP_SELECTOR);
    }

    /**
     * With no hasParameter guard, the fallback of 1 applies only if getParameterAsInt throws
     * InvalidValueException. The value is returned unchecked and sizes the frame consumer's
     * semaphore.
     */
    public int getMaxConcurrentOperations() {
        try {
            return scannerConfig.getParameterAsInt(ScannerConfig.Scanner1Keys.SCANNER_MAX_CONCURRENT_OPERATIONS);
        } catch (ScannerConfig.InvalidValueException e) {
            String msg = "Scanner max concurrent operations not defined, using default (1).";
            Logger.v(logTag, msg, e);
            return 1;
        }
    }

    /**
     * Falls back to automatic white balance silently, both when the key is absent and when its
     * value is bad.
     */
    public ScannerConfig.WB getWhiteBalancePreference() {
        try {
            if (scannerConfig.hasParameter(ScannerConfig.Scanner2Keys.SCANNER2_WHITE_BALANCE_PREFERENCE)) {
                return scannerConfig.getParameterAsWB(ScannerConfig.Scanner2Keys.SCANNER2_WHITE_BALANCE_PREFERENCE);
            }
            else {
                return DEFAULT_WB;
            }
        } catch (ScannerConfig.InvalidValueException e) {
            return DEFAULT_WB;
        }
    }

    public boolean rawImageIfPossible() {
        try {
            // The && short-circuits, so an absent key yields false without calling
            // getParameterAsBoolean. Only a present but unreadable value reaches the catch.
            return scannerConfig.hasParameter(ScannerConfig.Scanner2Keys.SCANNER2_PREFER_RAW_IMAGES) && scannerConfig.getParameterAsBoolean(ScannerConfig.Scanner2Keys.SCANNER2_PREFER_RAW_IMAGES);
        } catch (ScannerConfig.InvalidValueException e) {
            String msg = "Frame format prefer raw, using default (false).";
            Logger.w(logTag, msg, e);
            return false;
        }
    }


}
