/*
 * Capture details for one frame: timestamp and age, camera2 origin with its characteristics and
 * result, treated-frame rate, raw flag, torch state and white balance.
 */
package com.lorriria.gssd.ssavp.scanner.common;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;

public interface FrameCaptureMetadata {
    long getTimeStamp();
    boolean isFromCamera2();
    CameraCharacteristics getCameraCharacteristics();
    CaptureResult getCaptureResultMetadata();
    float getTreatedFramesPerSecond();
    long getAgeInMs();
    boolean isRaw();
    boolean isWithTorchOn();
    String getWhiteBalance();
}
