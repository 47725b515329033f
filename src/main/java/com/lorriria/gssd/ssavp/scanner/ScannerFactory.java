/*
 * Builds a Scanner for a frame-operation factory: Scanner2 when the camera2 flag fixed at
 * construction is set, otherwise Scanner1. For each kind, the overload taking a plain
 * ScannerConfig wraps it in that kind's config class and passes it to the overload that constructs
 * the scanner.
 */
package com.lorriria.gssd.ssavp.scanner;

import android.content.Context;

import com.lorriria.gssd.ssavp.scanner.common.FrameOperationFactory;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatus;
import com.lorriria.gssd.ssavp.scanner.common.Scanner;
import com.lorriria.gssd.ssavp.scanner.common.ScannerConfig;
import com.lorriria.gssd.ssavp.scanner1.Scanner1;
import com.lorriria.gssd.ssavp.scanner1.Scanner1Config;
import com.lorriria.gssd.ssavp.scanner2.Scanner2;
import com.lorriria.gssd.ssavp.scanner2.Scanner2Config;
import com.lorriria.ssavp.logger.Logger;

public class ScannerFactory {

    private final boolean camera2Enabled;

    /**
     * The no-argument form enables camera2.
     */
    public ScannerFactory() {
        this(true);
    }

    public ScannerFactory(boolean camera2Enabled) {
        this.camera2Enabled = camera2Enabled;
    }

    /**
     * Static and delegated to Scanner2, so the answer does not depend on the flag.
     */
    public static boolean isRawImageCapable(Context context) {
        return Scanner2.isRawImageCapable(context);
    }

    public <FRAME_TYPE> Scanner makeBestSuitableScanner(FrameOperationFactory<FRAME_TYPE, ? extends FrameOperationStatus> frameOperationFactory,
                                                        ScannerConfig config) {
        if (camera2Enabled) {
            return makeCamera2Scanner(frameOperationFactory, config);
        }
        return makeCamera1Scanner(frameOperationFactory, config);
    }

    public <FRAME_TYPE> Scanner makeCamera1Scanner(FrameOperationFactory<FRAME_TYPE, ? extends FrameOperationStatus> frameOperationFactory,
                                                   ScannerConfig config) {
        // The argument's static type is Scanner1Config, so the overload below is chosen rather
        // than this method calling itself.
        return makeCamera1Scanner(frameOperationFactory, new Scanner1Config(config));
    }

    public <FRAME_TYPE> Scanner makeCamera1Scanner(FrameOperationFactory<FRAME_TYPE, ? extends FrameOperationStatus> frameOperationFactory,
                                                   Scanner1Config config) {
        // Logged as a warning on each Scanner1 creation, whether called directly or through
        // makeBestSuitableScanner.
        Logger.w("ScannerFactory", "Using camera1");
        return new Scanner1(frameOperationFactory, config);
    }

    public <FRAME_TYPE> Scanner makeCamera2Scanner(FrameOperationFactory<FRAME_TYPE, ? extends FrameOperationStatus> frameOperationFactory,
                                                   ScannerConfig config) {
        // Same pattern as the camera1 pair, but no log line is written for Scanner2.
        return makeCamera2Scanner(frameOperationFactory, new Scanner2Config(config));
    }

    public <FRAME_TYPE> Scanner makeCamera2Scanner(FrameOperationFactory<FRAME_TYPE, ? extends FrameOperationStatus> frameOperationFactory,
                                                   Scanner2Config config) {
        return new Scanner2(frameOperationFactory, config);
    }
}
