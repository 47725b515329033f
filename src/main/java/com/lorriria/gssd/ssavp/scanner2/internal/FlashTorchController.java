/*
 * Keeps one shared torch state for a camera2 capture session. It tracks two flags: the torch state
 * callers asked for, and the state last written into the session's request builder.
 * configureExposure must run once the session's builder exists. It stores the session, writes
 * exposure, flash, white balance and metering settings into the builder, and applies any pending
 * torch request. After that, setTorchStatus pushes flash changes straight to the repeating request
 * when the session is ready; otherwise the request waits for the next configureExposure.
 */
package com.lorriria.gssd.ssavp.scanner2.internal;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;

import com.lorriria.gssd.ssavp.scanner.common.ScannerConfig;
import com.lorriria.gssd.ssavp.scanner.common.TorchController;
import com.lorriria.gssd.ssavp.scanner2.Scanner2Config;

/**
 * Controls the torch (flash) of the camera
 */
class FlashTorchController implements TorchController {
    /**
     * Session view used here; setTorchStatus checks isReady before it touches the builder or
     * reissues the repeating request.
     */
    interface CaptureSession {
        boolean isReady();

        CaptureRequest.Builder getRequestBuilder();

        void applyRepeatingRequest();
    }

    private static FlashTorchController instance = null;

    private boolean flashAvailable = false;
    private CaptureSession session = null;

    private boolean torchOn = false;
    /**
     * Last state asked for through setTorchStatus, kept even when it can't be applied yet so
     * configureExposure can apply it later.
     */
    private boolean torchRequested = false;

    private FlashTorchController() {
    }

    static FlashTorchController getInstance() {
        if (instance == null) {
            instance = new FlashTorchController();
        }
        return instance;
    }

    /**
     * With the torch on, a non-AUTO preference wins, and AUTO or a null config becomes daylight;
     * with the torch off, the preference is used as is, or auto when config is null.
     */
    private void applyWhiteBalance(final CaptureRequest.Builder requestBuilder, Scanner2Config config) {
        if (torchOn) {
            if ((config != null) && (config.getWhiteBalancePreference() != ScannerConfig.WB.AUTO)) {
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, config.getWhiteBalancePreference().getValue());
            } else {
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
            }
        } else {
            requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, (config == null) ?
                    CaptureRequest.CONTROL_AWB_MODE_AUTO : config.getWhiteBalancePreference().getValue());
        }
    }

    void configureExposure(CaptureSession session, MeteringRectangle R, Scanner2Config scannerConfig) {
        this.session = session;
        final CaptureRequest.Builder requestBuilder = session.getRequestBuilder();
        if (requestBuilder == null) {
            throw new RuntimeException("Can't configure Exposure and Flash when requestBuilder is not initialized");
        }
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

        // flash enabled or not
        if (flashAvailable) {
            // The applied state only follows the request when flash exists, so without flash
            // torchOn keeps its old value and getTorchStatus reports false anyway.
            requestBuilder.set(CaptureRequest.FLASH_MODE, torchRequested ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            torchOn = torchRequested;
        }

        // EV
        if (torchOn) {
            // Exposure compensation is reset to zero only while the torch is on; otherwise the
            // builder keeps whatever value it already holds.
            requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        }

        applyWhiteBalance(requestBuilder, scannerConfig);

        // exposure area
        requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{R});
    }

    void setFlashAvailable(boolean flashAvailable) {
        this.flashAvailable = flashAvailable;
    }

    @Override
    public boolean getTorchRequestedStatus() {
        return torchRequested;
    }

    @Override
    public boolean getTorchStatus() {
        return this.flashAvailable && this.torchOn;
    }

    @Override
    public void setTorchStatus(boolean status) {
        this.torchRequested = status;
        // The request is recorded first; if flash is missing, no session was stored yet, or the
        // session isn't ready, nothing is sent now.
        if (flashAvailable && (session != null) && session.isReady()) {
            torchOn = status;
            final CaptureRequest.Builder requestBuilder = session.getRequestBuilder();
            requestBuilder.set(CaptureRequest.FLASH_MODE, status ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            session.applyRepeatingRequest();
        }
    }

    @Override
    public void toggleTorchStatus() {
        if (flashAvailable) {
            // Negates the applied state, not the requested one, so if a request for on is still
            // pending, toggling asks for on again.
            setTorchStatus(!torchOn);
        }
    }
}
