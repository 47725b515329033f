/*
 * Process-wide singleton that drives one camera through its life cycle for a frame consumer. start
 * stores the consumer and torch controller in the frame processor, then opens and configures the
 * camera. startPreview attaches a surface, updatePreview gives the processor a new preview buffer
 * and starts the preview, and stopPreview and close undo these steps. The wrapper also serves as
 * the torch controller, so its saved torch state carries across stop and restart.
 */
package camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import app.preview.PreviewListener;
import camera.focus.AutoFocusConfigurer;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatus;
import com.lorriria.gssd.ssavp.scanner.common.TorchController;
import com.lorriria.gssd.ssavp.scanner.common.internal.CameraFramesConsumer;
import com.lorriria.ssavp.logger.Logger;
import frame.pool.PooledFrame;

import java.io.IOException;

public class CameraManager2 implements PreviewListener {
	private static final String logTag = "b";
	protected static final CameraManager2 instance = new CameraManager2();

	private final CameraWrapper camera = new CameraWrapper();
	private final FrameProcessor frameProcessor = new FrameProcessor();
	private final AutoFocusConfigurer autoFocusConfigurer = new AutoFocusConfigurer();

	protected CameraManager2() {}

	private void openCamera(final CameraSettings settings) {
		try {
			camera.open(settings.getRepeatAutofocusDelayInMs());

			new CameraConfigurator().configure(camera, settings);

			autoFocusConfigurer.configure(camera);
		} catch (Exception e) {
			Logger.e(logTag, "Failed to get camera: ", e);
		}
	}

	@Override
	public int getAspectWidth() {
		final Camera.Size previewSize = camera.getPreviewSize();
		return previewSize != null ? previewSize.height : 0;
	}

	@Override
	public int getAspectHeight() {
		final Camera.Size previewSize = camera.getPreviewSize();
		return previewSize != null ? previewSize.width : 0;
	}

	@Override
	public void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Logger.e(logTag, "Camera error while setting display ", e);
		}
	}

	@Override
	public void stopPreview() {
		// The torch state is saved and turned off before stopping, and updatePreview restores it
		// after the next start.
		camera.saveAndDisableTorch();
		camera.stopPreview();
		frameProcessor.release();
	}

	@Override
	public void updatePreview() {
		if (camera.getPreviewSize() == null) {
			Logger.e(logTag, "Camera is not open, preview not started");
			return;
		}
		// A new buffer is built each time, so it takes the preview size and format in force at
		// that moment.
		frameProcessor.attachBuffer(new CameraPreviewBuffer(camera));
		camera.startPreview();
		camera.applySavedTorchStatus();
	}

	public void start(CameraFramesConsumer<?, PooledFrame, ? extends FrameOperationStatus> consumer, CameraSettings settings, TorchController torchController) {
		frameProcessor.setConsumer(consumer, torchController);
		openCamera(settings);
	}

	public void close() {
		releaseCamera();
		frameProcessor.clearConsumer();
	}

	private void releaseCamera() {
		camera.release();
	}

	public static CameraManager2 getInstance() {
		return instance;
	}

	public TorchController getTorchController() {
		return camera;
	}
}
