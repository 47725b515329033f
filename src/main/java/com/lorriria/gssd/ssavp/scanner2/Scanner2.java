/*
 * Scanner built on a Camera2Fragment. One CameraFramesConsumer, created from the factory and the
 * config's concurrency limit, is handed to each fragment that start creates. The scanner holds at
 * most one fragment: start releases any previous one first, and stop releases its camera and
 * forgets it. Autofocus requests reach only the current fragment. Raw-image capability is probed
 * once per process and cached in a static field.
 */
package com.lorriria.gssd.ssavp.scanner2;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.lorriria.gssd.ssavp.scanner.common.FrameOperationFactory;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatus;
import com.lorriria.gssd.ssavp.scanner.common.Scanner;
import com.lorriria.gssd.ssavp.scanner.common.TorchController;
import com.lorriria.gssd.ssavp.scanner.common.internal.CameraFramesConsumer;
import com.lorriria.gssd.ssavp.scanner2.internal.Camera2Fragment;
import com.lorriria.gssd.ssavp.scanner2.internal.ImageToFrameAdapter;
import com.lorriria.ssavp.logger.Logger;

public class Scanner2 implements Scanner {

    public static final int MIN_SDK_VERSION = Build.VERSION_CODES.LOLLIPOP;
    private static final String logTag = Scanner2.class.getSimpleName();

    private final CameraFramesConsumer<?, ImageToFrameAdapter, ? extends FrameOperationStatus> frameConsumer;
    private final Scanner2Config config;

    /**
     * Stays null until isRawImageCapable first runs. The result from the first context passed is
     * then kept for every later call.
     */
    private static Boolean rawImageCapable = null;

    private Camera2Fragment fragment;

    public <FRAME_TYPE> Scanner2(FrameOperationFactory<FRAME_TYPE, ? extends FrameOperationStatus> operationFactory,
                                 Scanner2Config config) {
        // Created once per scanner, so every fragment from later starts shares its permits and
        // duration history.
        this.frameConsumer = new CameraFramesConsumer<>(operationFactory, config.getMaxConcurrentOperations());
        this.config = config;
    }


    public static boolean isRawImageCapable(Context context) {
        if (rawImageCapable == null) {
            rawImageCapable = Camera2Fragment.isRawCameraAvailable(context);
        }
        return rawImageCapable;
    }

    @Override
    public TorchController getTorchController() {
        // Obtained statically from Camera2Fragment, not from this scanner's current fragment.
        return Camera2Fragment.getTorchController();
    }

    @Override
    public boolean isUsingCamera2() {
        return true;
    }

    @Override
    public void requestAutofocus() {
        // Does nothing before start and after stop.
        if (fragment != null) {
            fragment.triggerAutoFocus();
        }
    }

    @Override
    public Fragment start() {
        Logger.d(logTag, "start scanning ");
        if (fragment != null) {
            stop();
        }
        fragment = Camera2Fragment.newInstance(frameConsumer, config);
        return fragment;
    }

    @Override
    public void stop() {
        Logger.d(logTag, "stop scanning ");
        if (fragment != null) {
            fragment.releaseCamera();
            // Clearing the reference makes a repeated stop, and any later autofocus request, do
            // nothing.
            fragment = null;
        }
    }

}
