/*
 * Holds the fixed capture data of one camera2 frame, set once through the package-private
 * constructor, plus a frames-per-second figure that callers store later through the setter
 * interface. The torch and white-balance answers are read from the capture result at each call.
 * The age is recomputed against the current elapsed-realtime clock each time it is asked for.
 */
package com.lorriria.gssd.ssavp.scanner2.internal;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.os.SystemClock;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.gssd.ssavp.scanner.common.internal.FrameCaptureMetadataSetters;

/**
 * Capture details of a camera2 frame: the camera's characteristics and the capture result of the frame.
 */
public class FrameCaptureMetadataImpl implements FrameCaptureMetadata, FrameCaptureMetadataSetters {

	/**
	 * Nanoseconds in the time base of SystemClock.elapsedRealtimeNanos, which getAgeInMs subtracts
	 * it from.
	 */
	private final long timestamp;
	private final boolean raw;
	private final CameraCharacteristics cameraCharacteristics;
	private final CaptureResult captureResult;
	/**
	 * The only mutable field; it stays 0 until setTreatedFramesPerSecond is called.
	 */
	private float treatedFramesPerSecond;

	FrameCaptureMetadataImpl(long timestamp, boolean raw, CameraCharacteristics cameraCharacteristics,
							 CaptureResult captureResult) {
		this.timestamp = timestamp;
		this.raw = raw;
		this.cameraCharacteristics = cameraCharacteristics;
		this.captureResult = captureResult;
	}

	@Override
	public long getTimeStamp() {
		return timestamp;
	}

	@Override
	public boolean isFromCamera2() {
		return true;
	}

	@Override
	public CameraCharacteristics getCameraCharacteristics() {
		return cameraCharacteristics;
	}

	@Override
	public CaptureResult getCaptureResultMetadata() {
		return captureResult;
	}

	@Override
	public float getTreatedFramesPerSecond() {
		return treatedFramesPerSecond;
	}

	@Override
	public void setTreatedFramesPerSecond(float treatedFramesPerSecond) {
		this.treatedFramesPerSecond = treatedFramesPerSecond;
	}

	@Override
	public long getAgeInMs() {
		// The nanosecond difference is divided by 1,000,000 and truncated; e.g. 2,500,000 ns gives
		// 2 ms.
		return (SystemClock.elapsedRealtimeNanos() - timestamp) / 1000000;
	}

	@Override
	public boolean isRaw() {
		return raw;
	}

	@Override
	public boolean isWithTorchOn() {
		Integer flashMode = captureResult.get(CaptureResult.FLASH_MODE);
		// The null check avoids unboxing a missing key; only torch mode counts as on.
		return flashMode != null && flashMode == CaptureResult.FLASH_MODE_TORCH;
	}

	@Override
	public String getWhiteBalance() {
		// Concatenation prints null when the result lacks the AWB mode, giving awb-mode-null.
		return "awb-mode-" + captureResult.get(CaptureResult.CONTROL_AWB_MODE);
	}
}
