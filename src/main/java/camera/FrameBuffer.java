/*
 * Contract for a source that fills caller-supplied byte arrays of getBufferSize() bytes with
 * frames of the given width and height and reports each one through FrameCallback.
 */
package camera;

interface FrameBuffer {
	void setCallback(FrameCallback callback, byte[] buffer) throws BufferSizeException;

	void addBuffer(byte[] buffer) throws BufferSizeException;

	int getWidth();

	int getHeight();

	int getBufferSize();

	interface FrameCallback {
		void onFrame(byte[] buffer, boolean isAutoFocusing);
	}

	class BufferSizeException extends RuntimeException {
		BufferSizeException(String message) {
			super(message);
		}
	}
}
