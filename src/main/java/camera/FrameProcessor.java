/*
 * Passes camera preview frames to a consumer through a single pooled frame. attachBuffer takes a
 * frame from a pool that matches the buffer's size and dimensions and registers its byte array as
 * the camera's callback buffer. Each onFrame stamps the torch status, delivers the frame and hands
 * the same array back so the camera can fill it again. release recycles the frame, and any frames
 * that arrive after that are ignored.
 */
package camera;

import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatus;
import com.lorriria.gssd.ssavp.scanner.common.TorchController;
import com.lorriria.gssd.ssavp.scanner.common.internal.CameraFramesConsumer;
import com.lorriria.ssavp.logger.Logger;
import frame.pool.FramePool;
import frame.pool.PooledFrame;

class FrameProcessor implements FrameBuffer.FrameCallback {
	private FrameBuffer buffer;
	private CameraFramesConsumer<?, PooledFrame, ? extends FrameOperationStatus> consumer;
	private TorchController torchController;
	private FramePool framePool;
	private PooledFrame currentFrame;

	private static final String logTag = "c";

	private void updateFramePool(int bufferSize, int width, int height) {
		// The pool is rebuilt when the byte size, width or height changes, for example from
		// 640x480 to 1280x720, and reused otherwise.
		if (framePool == null || !matchesSize(framePool, bufferSize, width, height)) {
			framePool = new FramePool(bufferSize, width, height);
		}
	}

	private boolean matchesSize(FramePool pool, int newBufferSize, int newWidth, int newHeight) {
		return pool.getFrameSize() == newBufferSize &&
				pool.getWidth() == newWidth &&
				pool.getHeight() == newHeight;
	}

	private void deliverFrame() {
		if (consumer != null) {
			consumer.treatFrame(currentFrame);
		}
	}

	@Override
	public synchronized void onFrame(byte[] callbackBuffer, boolean isAutofocusing) {
		if (currentFrame.isValid()) {
			currentFrame.setTorchOn(torchController.getTorchStatus());
			handleFrame(callbackBuffer, isAutofocusing);
			// Re-adding the array is required in buffered callback mode: without it the camera has
			// no buffer left and stops delivering frames.
			buffer.addBuffer(currentFrame.getData());
		} else {
			Logger.v(logTag, "Ignoring frame received after release was called");
		}
	}

	// Frames captured while the camera is autofocusing are not delivered to the consumer.
	private void handleFrame(byte[] callbackBuffer, boolean isAutofocusing) {
		if (currentFrame.getData() == callbackBuffer) {
			if (!isAutofocusing) {
				deliverFrame();
			}
		} else {
			Logger.e(
					logTag,
					"CHECK FOR BUG: Treating preview frame byte array that does not match buffer of current frame, ignoring frame !!");
		}
	}

	synchronized void clearConsumer() {
		// Frames keep arriving and cycling through the buffer after this, and deliverFrame simply
		// skips them.
		this.consumer = null;
	}

	synchronized void attachBuffer(FrameBuffer buffer) {
		this.buffer = buffer;
		updateFramePool(buffer.getBufferSize(), buffer.getWidth(), buffer.getHeight());
		currentFrame = framePool.acquire();
		buffer.setCallback(this, currentFrame.getData());
	}

	synchronized void setConsumer(CameraFramesConsumer<?, PooledFrame, ? extends FrameOperationStatus> consumer, TorchController torchController) {
		this.consumer = consumer;
		this.torchController = torchController;
	}

	synchronized void release() {
		if (currentFrame != null && currentFrame.isValid()) {
			this.currentFrame.recycle();
		}
	}
}
