/*
 * Scanner built on the CameraManager2 singleton. The constructor wraps the operation factory in a
 * CameraFramesConsumer sized by the config's concurrency limit. start hands that consumer, the
 * config and a torch controller to the singleton and returns a new ScannerFragment, while stop
 * closes the singleton. Autofocus requests are only logged.
 */
package com.lorriria.gssd.ssavp.scanner1;

import androidx.fragment.app.Fragment;

import app.preview.ScannerFragment;

import camera.CameraManager2;

import com.lorriria.gssd.ssavp.scanner.common.FrameOperationFactory;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatus;
import com.lorriria.gssd.ssavp.scanner.common.Scanner;
import com.lorriria.gssd.ssavp.scanner.common.TorchController;
import com.lorriria.gssd.ssavp.scanner.common.internal.CameraFramesConsumer;
import com.lorriria.ssavp.logger.Logger;

import frame.pool.PooledFrame;

public class Scanner1 implements Scanner {

    private static final String logTag = Scanner1.class.getSimpleName();

    private final CameraFramesConsumer<?, PooledFrame, ? extends FrameOperationStatus> frameConsumer;
    private final Scanner1Config config;
    private final TorchController torchController;


    /**
     * Generic over the factory's image type so that any factory is accepted, while the consumer
     * field keeps a wildcard type.
     */
    public <FRAME_TYPE> Scanner1(FrameOperationFactory<FRAME_TYPE, ? extends FrameOperationStatus> operationFactory,
                                 Scanner1Config scannerConfig) {

        this.config = scannerConfig;
        this.torchController = new Camera1TorchController();

        frameConsumer = new CameraFramesConsumer<>(operationFactory, config.getMaxConcurrentOperations());

    }


    @Override
    public TorchController getTorchController() {
        return torchController;
    }

    @Override
    public boolean isUsingCamera2() {
        return false;
    }

    @Override
    public void requestAutofocus() {
        Logger.w(logTag, "Manual autofocus is not yet implemented for Camera 1");
    }

    @Override
    public Fragment start() {
        Logger.d(logTag, "startScanning ");
        // The same consumer is passed on every start, so its duration history and permits carry
        // over across restarts.
        CameraManager2.getInstance().start(frameConsumer, config, torchController);
        return new ScannerFragment();
    }


    @Override
    public void stop() {
        Logger.d(logTag, "stopScanning ");
        CameraManager2.getInstance().close();
    }

    /**
     * Holds no state of its own. Each call looks up the singleton's torch controller at that
     * moment, so it acts on whatever controller the manager holds when called.
     */
    private static class Camera1TorchController implements TorchController {

        @Override
        public boolean getTorchRequestedStatus() {
            return CameraManager2.getInstance().getTorchController().getTorchRequestedStatus();
        }

        @Override
        public boolean getTorchStatus() {
            return CameraManager2.getInstance().getTorchController().getTorchStatus();
        }

        @Override
        public void setTorchStatus(boolean isRequired) {
            CameraManager2.getInstance().getTorchController().setTorchStatus(isRequired);
        }

        @Override
        public void toggleTorchStatus() {
            CameraManager2.getInstance().getTorchController().toggleTorchStatus();
        }

    }

}
