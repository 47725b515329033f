/*
 * Adapts a ScannerConfig into the camera settings Scanner1 needs. Each value is read by key and
 * falls back to a fixed default when the lookup throws InvalidValueException.
 */
package com.lorriria.gssd.ssavp.scanner1;

import camera.CameraSettings;

import com.lorriria.gssd.ssavp.scanner.common.ScannerConfig;
import com.lorriria.ssavp.logger.Logger;

public class Scanner1Config implements CameraSettings {

    private static final String logTag = Scanner1Config.class.getName();

    private final ScannerConfig scannerConfig;


    public Scanner1Config(ScannerConfig scannerConfig) {
        this.scannerConfig = scannerConfig;
    }


    /**
     * The value is returned unchecked. It becomes the permit count of the frame consumer's
     * semaphore and the divisor of its gap calculation.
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


    @Override
    public long getRepeatAutofocusDelayInMs() {
        // There is no hasParameter check, so the default applies only when the lookup throws.
        try {
            return scannerConfig.getParameterAsLong(ScannerConfig.Scanner1Keys.SCANNER1_REPEAT_AUTOFOCUS_DELAY_IN_MS);
        } catch (ScannerConfig.InvalidValueException e) {
            String msg = "Autofocus delay not defined, using default (2000).";
            Logger.v(logTag, msg, e);
            return 2000;
        }
    }


    /**
     * Unlike the other getters, this one logs its fallback as a warning rather than as verbose.
     */
    @Override
    public Float getViewAngle() {
        try {
            return scannerConfig.getParameterAsFloat(ScannerConfig.Scanner1Keys.SCANNER1_CAMERA_VIEW_ANGLE);
        } catch (ScannerConfig.InvalidValueException e) {
            String msg = "View angle not defined, using default(170.0).";
            Logger.w(logTag, msg, e);
            return (float) 170.0;
        }
    }

}
