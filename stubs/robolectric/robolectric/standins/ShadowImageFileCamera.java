package robolectric.standins;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.lorriria.gssd.ssavp.image.conversions.ImageConverter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's legacy camera under Robolectric (which has no camera): Robolectric's ShadowCamera, one
 * back camera, whose preview shows an image file. While the preview runs, every FRAME_PERIOD_MS on the main looper
 * (where a camera calls back) it writes the image, fitted into the preview size on white, as NV21 into the next
 * buffer the app queued and hands that buffer to the preview callback, or in a new array to a one-shot preview
 * callback, which it then drops; an autofocus request succeeds on the next
 * turn of the looper. Registered in robolectric.properties; tests and starts choose the image with setImage.
 */
@Implements(Camera.class)
public class ShadowImageFileCamera extends ShadowCamera {

	public static final long FRAME_PERIOD_MS = 100;

	private static volatile File image;

	@RealObject
	private Camera camera;

	private final Queue<byte[]> queuedBuffers = new ArrayDeque<>();
	/**
	 * Frames and focus results always come on the main looper, while a Camera opened on another
	 * looper thread calls back on that thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Runnable nextFrame = this::deliverFrame;
	private volatile Camera.PreviewCallback oneShot;
	private File shownImage;
	private byte[] shownFrame;

	/** The image file that the camera's preview shows from now on; null shows nothing. */
	public static void setImage(File imageFile) {
		image = imageFile;
	}

	@Implementation
	protected static Camera open() {
		return open(0);
	}

	@Implementation
	protected static Camera open(int cameraId) {
		// Any id opens, as a back camera at 90 degrees, while Camera.open throws for an id the
		// phone lacks.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		addCameraInfo(cameraId, info);
		return ShadowCamera.open(cameraId);
	}

	@Override
	@Implementation
	protected void addCallbackBuffer(byte[] buffer) {
		super.addCallbackBuffer(buffer);
		queuedBuffers.add(buffer);
	}

	@Override
	@Implementation
	protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
		oneShot = callback;
	}

	@Override
	@Implementation
	protected void startPreview() {
		super.startPreview();
		mainHandler.removeCallbacks(nextFrame);
		mainHandler.postDelayed(nextFrame, FRAME_PERIOD_MS);
	}

	@Override
	@Implementation
	protected void stopPreview() {
		super.stopPreview();
		mainHandler.removeCallbacks(nextFrame);
	}

	@Override
	@Implementation
	protected void release() {
		stopPreview();
		super.release();
	}

	@Override
	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		mainHandler.post(() -> {
			if (hasRequestedAutoFocus()) {
				invokeAutoFocusCallback(true, camera);
			}
		});
	}

	private void deliverFrame() {
		if (!isPreviewing()) {
			return;
		}
		File imageFile = image;
		Camera.PreviewCallback callback = oneShot;
		if (imageFile != null && callback != null) {
			oneShot = null;
			callback.onPreviewFrame(frameOf(imageFile).clone(), camera);
		} else if (imageFile != null && !queuedBuffers.isEmpty()) {
			byte[] buffer = queuedBuffers.poll();
			byte[] frame = frameOf(imageFile);
			System.arraycopy(frame, 0, buffer, 0, Math.min(frame.length, buffer.length));
			invokePreviewCallback(buffer);
		}
		mainHandler.postDelayed(nextFrame, FRAME_PERIOD_MS);
	}

	private byte[] frameOf(File imageFile) {
		if (!imageFile.equals(shownImage)) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			shownFrame = toNv21(read(imageFile), size.width, size.height);
			shownImage = imageFile;
		}
		return shownFrame;
	}

	private static BufferedImage read(File imageFile) {
		try {
			BufferedImage read = ImageIO.read(imageFile);
			if (read == null) {
				throw new IllegalArgumentException("Not an image: " + imageFile);
			}
			return read;
		} catch (IOException e) {
			throw new IllegalArgumentException("Can't read " + imageFile, e);
		}
	}

	private static byte[] toNv21(BufferedImage picture, int width, int height) {
		BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = frame.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, width, height);
		double scale = Math.min((double) width / picture.getWidth(), (double) height / picture.getHeight());
		int shownWidth = (int) Math.round(picture.getWidth() * scale);
		int shownHeight = (int) Math.round(picture.getHeight() * scale);
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(picture, (width - shownWidth) / 2, (height - shownHeight) / 2, shownWidth, shownHeight, null);
		graphics.dispose();
		int[] argb = frame.getRGB(0, 0, width, height, null, 0, width);
		byte[] nv21 = new byte[width * height * 3 / 2];
		ImageConverter.encodeYUV420SP(nv21, argb, width, height);
		return nv21;
	}
}
