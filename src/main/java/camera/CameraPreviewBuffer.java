/*
 * Adapts the camera's buffered preview callback to the FrameBuffer interface. The frame size and
 * byte count are fixed from the parameters at construction. setCallback registers the first buffer
 * and addBuffer hands back later ones, and both reject arrays of any other length. Each frame the
 * camera delivers is passed on only if it comes from the same Camera object the wrapper holds now.
 */
package camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.lorriria.ssavp.logger.Logger;

class CameraPreviewBuffer implements FrameBuffer {
	private final int bufferSize;
	private final int frameWidth;
	private final int frameHeight;
	private FrameCallback callback;
	private final CameraWrapper camera;

	private static final String logTag = "e";

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] frame, Camera camera) {
			long start = System.nanoTime();
			Logger.v(logTag, "Received preview frame ");
			dispatchFrame(frame, camera);
			Logger.v(logTag, "onPreviewFrame() call took: " + (System.nanoTime() - start) / 1000000 + " ms ");
		}
	};

	public CameraPreviewBuffer(CameraWrapper cameraWrapper) {
		this.camera = cameraWrapper;
		Camera.Parameters parameters = cameraWrapper.getParameters();
		final Camera.Size previewSize = parameters.getPreviewSize();
		frameWidth = previewSize.width;
		frameHeight = previewSize.height;

		// Bytes per frame = width × height × bits per pixel / 8. For NV21 (12 bits) at 640x480
		// that is 640*480*12/8 = 460800, and multiplying before dividing keeps the result exact.
		bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(cameraWrapper.getParameters().getPreviewFormat()) / 8;
	}

	private void dispatchFrame(byte[] frame, Camera notifier) {
		// Frames from any camera object other than the wrapper's current one, for example after a
		// reopen, are dropped.
		if (camera.isCurrentCamera(notifier)) {
			callback.onFrame(frame, camera.isAutoFocusing());
		} else {
			Logger.w(logTag, "Ignoring preview frame received from another camera than the one used at initialization");
		}
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public void setCallback(FrameCallback callback, byte[] buffer) throws BufferSizeException {
		checkBufferSize(buffer);
		this.callback = callback;
		this.camera.setPreviewCallback(previewCallback, buffer);
	}

	@Override
	public void addBuffer(byte[] buffer) throws BufferSizeException {
		checkBufferSize(buffer);
		this.camera.addCallbackBuffer(buffer);
	}

	private void checkBufferSize(byte[] buffer) throws BufferSizeException {
		if (buffer.length != getBufferSize()) {
			throw new BufferSizeException("Expecting buffer of " + getBufferSize() + " bytes but received buffer of " + buffer.length);
		}
	}

	@Override
	public int getWidth() {
		return frameWidth;
	}

	@Override
	public int getHeight() {
		return frameHeight;
	}
}
