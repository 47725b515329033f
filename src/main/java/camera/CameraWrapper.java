/*
 * Wraps one Camera instance behind an open flag, so most calls are logged and ignored while it is
 * closed. It also serves as both focus mode chooser and torch controller. A one-shot autofocus is
 * started by requestAutoFocus only outside continuous mode, when none is in flight and the repeat
 * delay has passed since the last success, and onAutoFocus ends it. A focus area chosen along with
 * the mode is pushed on the next request. savedTorchStatus keeps the torch state through stops and
 * closed periods and is reapplied when the preview restarts.
 */
package camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import camera.focus.FocusModeChooser;
import com.lorriria.gssd.ssavp.scanner.common.TorchController;
import com.lorriria.ssavp.logger.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

class CameraWrapper implements FocusModeChooser, TorchController {
	protected Camera camera = null;
	protected boolean opened;
	private boolean autoFocusing = false;
	private boolean savedTorchStatus = false;
	private long repeatAutofocusDelayMs = 2000;
	private long lastAutoFocusTime = 0;
	private Rect focusArea;
	private boolean focusAreaApplied = false;

	private boolean continuousFocus = false;

	private final static String logTag = "f";

	/**
	 * Clears any active areas in the given parameters and marks the new rectangle as pending, for
	 * applyFocusArea to push later.
	 */
	private synchronized void setFocusArea(Camera.Parameters parameters, Rect rectangle) {
		this.focusArea = rectangle;
		this.focusAreaApplied = false;
		parameters.setFocusAreas((List<Camera.Area>) null);
	}

	private void updateContinuousFocus(String focusMode) {
		// Only the two continuous modes count. In them requestAutoFocus never issues a one-shot
		// focus and only pushes the focus area.
		this.continuousFocus = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode) || Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(focusMode);
		Logger.d(logTag, "Selected focus mode: " + focusMode);
	}

	private synchronized void applyFocusArea() {
		// Applied at most once per rectangle: the flag is set even when the device supports no
		// focus areas, so the push is not retried.
		if (this.focusArea != null && !this.focusAreaApplied) {
			Camera.Parameters parameters = getParameters();
			if (parameters.getMaxNumFocusAreas() > 0) {
				parameters.setFocusAreas(Collections.<Camera.Area>singletonList(new Camera.Area(this.focusArea, 1)));
				this.setParameters(parameters);
			}
			this.focusAreaApplied = true;
		}
	}

	private boolean isAutoFocusDue() {
		// Example with the default of 2000 ms: after a success at 10000, no new focus starts at
		// 11500 and one starts at 12001. A failed focus does not move lastAutoFocusTime, so a
		// retry waits only for the delay counted from the last success.
		return System.currentTimeMillis() - lastAutoFocusTime > repeatAutofocusDelayMs;
	}

	private void markAutoFocusTime() {
		lastAutoFocusTime = System.currentTimeMillis();
	}

	private void toggleFlash() {
		Camera.Parameters parameters = camera.getParameters();
		// Any flash mode other than off counts as on, so toggling from torch or auto goes to off.
		if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		} else {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		camera.setParameters(parameters);
	}

	public synchronized void requestAutoFocus() {
		if (!continuousFocus && !autoFocusing && isAutoFocusDue()) {
			applyFocusArea();
			autoFocus();
			// The flag is raised after the call, and onAutoFocus clears it when the result
			// arrives.
			autoFocusing = true;
		} else if (continuousFocus) {
			applyFocusArea();
		}
	}

	public synchronized void open(long repeatAutofocusDelayMs) {
		if (opened) {
			Logger.e(logTag, "Calling open when camera was already open! Releasing previous one");
			// Reopening releases the old camera first. autoFocusing is reset because no focus is
			// pending on the new camera.
			this.release();
		}
		this.repeatAutofocusDelayMs = repeatAutofocusDelayMs;
		camera = Camera.open();
		opened = true;
		autoFocusing = false;
	}

	public synchronized void setParameters(Camera.Parameters parameters) {
		if (opened) {
			camera.setParameters(parameters);
		} else {
			Logger.w(logTag, "Calling setParameters when camera is not open! Ignored");
		}
	}

	public synchronized void setPreviewCallback(Camera.PreviewCallback callback, byte[] buffer) {
		if (opened) {
			camera.setPreviewCallbackWithBuffer(callback);
			camera.addCallbackBuffer(buffer);
		} else {
			Logger.w(logTag, "Calling setPreviewCallbackWithBuffer when camera is not open! Ignored");
		}
	}

	public synchronized void setPreviewDisplay(SurfaceHolder surfaceHolder) throws IOException {
		if (opened) {
			camera.setPreviewDisplay(surfaceHolder);
		} else {
			Logger.w(logTag, "Calling setPreviewDisplay when camera is not open! Ignored");
		}
	}

	public synchronized void addCallbackBuffer(byte[] buffer) {
		if (opened) {
			camera.addCallbackBuffer(buffer);
		} else {
			Logger.d(logTag, "Calling rearmCallbackBufferIfCameraNotStopped when camera is not open! Ignored");
		}
	}

	@Override
	public synchronized boolean chooseFocusMode(Rect requestedFocusArea, String... focusModes) {
		boolean requestedFocusModeAvailable = false;
		boolean found = false;
		if (opened) {
			Camera.Parameters parameters = getParameters();
			setFocusArea(parameters, requestedFocusArea);
			List<String> supportedModes = parameters.getSupportedFocusModes();
			// The first supported mode in argument order is applied. The method returns false if
			// none matches or the camera is closed, and while open it stores the focus area either
			// way.
			for (String focusMode : focusModes) {
				if (supportedModes.contains(focusMode)) {
					parameters.setFocusMode(focusMode);
					this.setParameters(parameters);
					found = true;
					updateContinuousFocus(focusMode);
					break;
				}
			}
			requestedFocusModeAvailable = found;
		} else {
			Logger.e(logTag, "Calling setFocusMode when camera is not open! Ignored, returning false");
		}
		return requestedFocusModeAvailable;
	}

	protected boolean isCurrentCamera(Camera other) {
		return this.camera == other;
	}

	protected void autoFocus() {
		if (opened) {
			camera.autoFocus(this);
		} else {
			Logger.d(logTag, "Calling autoFocus when camera is not open! Ignored");
		}
	}

	protected void cancelAutoFocus() {
		if (opened) {
			camera.cancelAutoFocus();
		} else {
			Logger.d(logTag, "Calling cancelAutoFocus when camera is not open! Ignored");
		}
	}

	protected void cancelPendingAutoFocus() {
		if (!continuousFocus) {
			cancelAutoFocus();
			autoFocusing = false;
		}
	}

	public synchronized Camera.Parameters getParameters() {
		if (opened) {
			return camera.getParameters();
		} else {
			Logger.w(logTag, "Calling getParameters when camera is not open! Returning null");
		}
		return null;
	}

	public Camera.Size getPreviewSize() {
		if (opened) {
			return camera.getParameters().getPreviewSize();
		}
		return null;
	}

	@Override
	public boolean getTorchRequestedStatus() {
		return getTorchStatus();
	}

	@Override
	public synchronized boolean getTorchStatus() {
		if (opened) {
			return !Camera.Parameters.FLASH_MODE_OFF.equals(camera.getParameters().getFlashMode());
		} else {
			return this.savedTorchStatus;
		}
	}

	public synchronized void initDisplayOrientation() {
		if (opened) {
			Camera.CameraInfo info =
					new Camera.CameraInfo();
			// Orientation is read from the info for camera id 0 and applied as is.
			Camera.getCameraInfo(0, info);
			camera.setDisplayOrientation(info.orientation);
		} else {
			Logger.w(logTag, "Calling initCameraDisplayOrientation when camera is not open! Ignored");
		}
	}

	public synchronized boolean isAutoFocusing() {
		return autoFocusing;
	}

	public synchronized void release() {
		if (opened) {
			// The Camera reference is kept after release, so isCurrentCamera still matches it
			// until the next open.
			camera.release();
			opened = false;
		} else {
			Logger.d(logTag, "Calling release when camera is not open! Ignored");
		}
	}

	public synchronized void applySavedTorchStatus() {
		// Toggles only when the live state differs from the saved one, so restoring an off torch
		// leaves the parameters untouched.
		if (opened && this.savedTorchStatus != this.getTorchStatus()) {
			toggleFlash();
		}
	}

	public synchronized void startPreview() {
		if (opened) {
			camera.startPreview();
		} else {
			Logger.w(logTag, "Calling startPreview when camera is not open! Ignored");
		}
	}

	public synchronized void saveAndDisableTorch() {
		if (opened) {
			this.savedTorchStatus = getTorchStatus();
			if (savedTorchStatus) {
				toggleFlash();
			}
		}		
	}

	@Override
	public synchronized void onAutoFocus(boolean success, Camera autoFocusingCamera) {
		// Callbacks from an earlier camera object are ignored, so they cannot clear the flag of
		// the current focus.
		if (isCurrentCamera(autoFocusingCamera)) {
			autoFocusing = false;
			if (success) {
				markAutoFocusTime();
			}
		}
	}

	public synchronized void stopPreview() {
		if (opened) {
			cancelPendingAutoFocus();
			camera.stopPreview();
		} else {
			Logger.d(logTag, "Calling stopPreview when camera is not open! Ignored");
		}
	}

	@Override
	public synchronized void setTorchStatus(boolean status) {
		if (opened) {
			Camera.Parameters p = camera.getParameters();
			// Any pending one-shot focus is cancelled around the flash change, and a new one is
			// requested afterwards, still subject to the repeat delay.
			cancelPendingAutoFocus();
			p.setFlashMode(status ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			requestAutoFocus();
		} else {
			// While the camera is closed only the saved status changes; applySavedTorchStatus
			// applies it after the next preview start.
			this.savedTorchStatus = status;
		}
	}

	@Override
	public synchronized void toggleTorchStatus() {
		if (opened) {
			cancelPendingAutoFocus();
			toggleFlash();
			requestAutoFocus();
		} else {
			Logger.w(logTag, "Calling toggleTorchStatus when camera is not open! Recording as saved status");
			this.savedTorchStatus = !this.savedTorchStatus;
		}
	}
}
