/*
 * Runs a Camera2 capture pipeline inside a fragment: it picks a camera that does not face the
 * user, shows a preview on a TextureView and passes each camera frame to a frames consumer. Each
 * frame is wrapped with the sensor crop, the Bayer layout, the camera characteristics and the
 * latest capture result. onResume starts a handler thread and opens the camera once the texture
 * exists. openCamera chooses the camera, format, readers and preview size; the device and session
 * callbacks then build a preview request, configure the session and start a repeating request with
 * focus, crop and exposure settings. One request builder is shared by the autofocus logic and the
 * torch controller, and a one-permit semaphore serializes camera opening, closing and autofocus
 * triggers.
 */
package com.lorriria.gssd.ssavp.scanner2.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorriria.gssd.ssavp.scanner.common.FrameOperationStatus;
import com.lorriria.gssd.ssavp.scanner.common.RawImageBayerFilterArrangement;
import com.lorriria.gssd.ssavp.scanner.common.TorchController;
import com.lorriria.gssd.ssavp.scanner.common.internal.CameraFramesConsumer;
import com.lorriria.gssd.ssavp.scanner2.Scanner2Config;
import com.lorriria.gssd.ssavp.scanner2.frame.CameraImageSetup;
import com.lorriria.gssd.ssavp.scanner2.frame.LegacyCameraImageSetupSelector;
import com.lorriria.ssavp.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the torch controller's CaptureSession so FlashTorchController can edit the shared
 * request builder and reissue the repeating request through getRequestBuilder, isReady and
 * applyRepeatingRequest.
 */
public class Camera2Fragment extends Fragment implements FlashTorchController.CaptureSession {
	private static final String TAG = "Camera2Fragment";
	private TextureView textureView;
	/**
	 * Id of the camera chosen in setUpCameraOutputs; openCamera opens this id right after
	 * setUpCameraOutputs sets it.
	 */
	private String cameraId;
	private CameraCaptureSession captureSession;
	private CameraDevice cameraDevice;
	private Size previewSize;
	/**
	 * Sensor crop from the selected image setup, used both as each frame's crop rect and as the
	 * request's SCALER_CROP_REGION.
	 */
	private Rect cropRect;
	private MeteringRectangle meteringArea;
	private HandlerThread backgroundThread;
	private Handler backgroundHandler;
	private ImageReader imageReader;
	private CaptureRequest.Builder requestBuilder;
	/**
	 * Stays NOT_APPLICABLE unless a raw format is selected and the sensor reports a Bayer pattern.
	 */
	private RawImageBayerFilterArrangement bayerFilterArrangement = RawImageBayerFilterArrangement.NOT_APPLICABLE;

	private CameraFramesConsumer<?, ImageToFrameAdapter, ? extends FrameOperationStatus> framesConsumer;

	private Scanner2Config config;
	/**
	 * Camera2 reports this in diopters, and a value of 0 means a fixed-focus lens, which
	 * applyFocusSettings treats like a missing value.
	 */
	private Float minFocusDistance;
	/**
	 * Frames are dropped until this and captureResult are both set, since the frame adapter needs
	 * them.
	 */
	private CameraCharacteristics cameraCharacteristics = null;
	/**
	 * Latest result written by captureCallback; frames are paired with the most recent result, not
	 * one matched by timestamp.
	 */
	private CaptureResult captureResult = null;

	private final TextureView.SurfaceTextureListener surfaceTextureListener =
			new TextureView.SurfaceTextureListener() {

				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
					Logger.v(TAG, "onSurfaceTextureAvailable " + width + ", " + height);
					// openCamera must run first because it sets previewSize, and
					// configureTransform returns early while previewSize is still null.
					openCamera(width, height);
					Logger.v(TAG, "onSurfaceTextureAvailable, after openCamera");
					configureTransform(width, height);
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
					Logger.v(TAG, "onSurfaceTextureSizeChanged " + width + ", " + height);
					configureTransform(width, height);
				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
					Logger.v(TAG, "onSurfaceTextureDestroyed ");
					// Returning true lets the TextureView release the SurfaceTexture itself.
					return true;
				}

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture texture) {
					// do nothing
				}
			};

	private int selectImageSetupFormat(boolean useRaw, CameraCharacteristics cameraCharacteristics) {
		// RAW_SENSOR is chosen only when raw is wanted and the camera lists the RAW capability;
		// every other case gets YUV_420_888.
		return useRaw && hasRawCapability(cameraCharacteristics) ? ImageFormat.RAW_SENSOR : ImageFormat.YUV_420_888;
	}

	private MeteringRectangle createMeteringArea(Rect cropRect) {
		Logger.v(TAG, "makeMeteringCenterArea(" + cropRect.toShortString());
		final Rect autoExposureArea = new Rect(cropRect);
		// Insetting by 3/8 on each side keeps the central quarter of each dimension: a 4000x3000
		// crop is inset by 1500 and 1125, leaving a centred 1000x750 area given maximum metering
		// weight.
		autoExposureArea.inset(cropRect.width() * 3 / 8, cropRect.height() * 3 / 8);
		Logger.v(TAG, "autoExposureArea=" + autoExposureArea.toShortString());
		return new MeteringRectangle(autoExposureArea, MeteringRectangle.METERING_WEIGHT_MAX);
	}

	private Size chooseOptimalPreviewSize(Size previewRequestedBySurfaceTextureView,
										  CameraCharacteristics cameraCharacteristics,
										  FragmentActivity activity,
										  Size frameSize) {
		// With no config, both aspect-ratio matching flags default to true.
		PreviewSizeSelector selector = new PreviewSizeSelector(activity,
				this.config == null || this.config.doesUseTargetAspectRatioMatching(),
				this.config == null || this.config.doesUseFrameSizeAsTargetAspectRatioMatching());
		Integer sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

		StreamConfigurationMap map =
				cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		assert map != null;
		// Candidate preview sizes are the camera's SurfaceTexture output sizes, so the chosen size
		// is one the preview stream can deliver.
		Size[] output =  map.getOutputSizes(SurfaceTexture.class);

		return selector.selectBestPreviewSize(output, previewRequestedBySurfaceTextureView, sensorOrientation, frameSize, config.doesWantPreviewFullyOnScreen());
	}

	private RawImageBayerFilterArrangement getBayerFilterArrangement(
			int ifRawFormatSelectedThenWhich,
			CameraCharacteristics cameraCharacteristics) {
		// Only the three raw formats carry a colour filter layout; YUV and any other format
		// returns NOT_APPLICABLE here.
		if (ifRawFormatSelectedThenWhich != ImageFormat.RAW_SENSOR &&
				ifRawFormatSelectedThenWhich != ImageFormat.RAW10 &&
				ifRawFormatSelectedThenWhich != ImageFormat.RAW12) {
			return RawImageBayerFilterArrangement.NOT_APPLICABLE;
		}

		Integer sensorArrangement = cameraCharacteristics
				.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
		if (sensorArrangement == null) {
			return RawImageBayerFilterArrangement.NOT_APPLICABLE;
		}
		// The CaptureResult constants are the same CameraMetadata values as the characteristic, so
		// the switch maps the four Bayer patterns directly. RGB, mono, NIR and unknown layouts are
		// not Bayer mosaics and map to NOT_APPLICABLE.
		switch (sensorArrangement) {
			case CaptureResult.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGGB:
				return RawImageBayerFilterArrangement.RGGB;
			case CaptureResult.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GRBG:
				return RawImageBayerFilterArrangement.GRBG;
			case CaptureResult.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GBRG:
				return RawImageBayerFilterArrangement.GBRG;
			case CaptureResult.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_BGGR:
				return RawImageBayerFilterArrangement.BGGR;
			case CaptureResult.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGB:
			case CaptureResult.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_MONO:
			case CaptureResult.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_NIR:
				return RawImageBayerFilterArrangement.NOT_APPLICABLE;
			default:
				return RawImageBayerFilterArrangement.NOT_APPLICABLE;
		}
	}

	private CameraImageSetup selectImageSetup(boolean useRaw, int imgFormat, CameraCharacteristics cameraCharacteristics) {
		assert config != null;
		// Uses the configured selector when there is one, otherwise the legacy selector.
		CameraImageSetup imageSetup = (this.config.hasCameraImageSetupSelector() ?
				this.config.getCameraImageSetupSelector() :
				new LegacyCameraImageSetupSelector())
				.selectCameraImageSetup(useRaw, imgFormat, cameraCharacteristics);
		// A configured selector may return null; the legacy selector is then asked with the same
		// arguments as a fallback.
		if (imageSetup == null) {
			Logger.w(TAG, "cameraImageSetupSelector could not select camera image setup, using default");
			imageSetup = new LegacyCameraImageSetupSelector().selectCameraImageSetup(useRaw, imgFormat, cameraCharacteristics);
		}
		return imageSetup;
	}

	/**
	 * Config and consumer are set before the fragment is attached, because onResume and the frame
	 * listener rely on both.
	 */
	public static Camera2Fragment newInstance(CameraFramesConsumer<?, ImageToFrameAdapter, ? extends FrameOperationStatus> imageHandler, Scanner2Config config) {
		final Camera2Fragment fragment = new Camera2Fragment();
		fragment.setConfig(config);
		fragment.setFramesConsumer(imageHandler);
		return fragment;
	}

	private void configureTransform(int viewWidth, int viewHeight) {
		Logger.v(TAG, "configureTransform " + viewWidth + " x " + viewHeight);
		final FragmentActivity activity = getActivity();
		if (null == textureView || null == previewSize || null == activity) {
			return;
		}

		boolean imageFillFullScreen = this.config != null && this.config.doesWantPreviewFullyOnScreen();

		final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		final Matrix matrix = new Matrix();
		final RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
		// Width and height are swapped so the buffer rectangle takes the display's orientation
		// before it is compared with the view.
		final RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
		final float centerX = viewRect.centerX();
		final float centerY = viewRect.centerY();

		// Centres the buffer rectangle on the view so scaling and rotation both pivot on the same
		// point.
		bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
		float scaleByX = (float) viewWidth / bufferRect.width();
		float scaleByY = (float) viewHeight / bufferRect.height();
		float bufferAspectRatio = (bufferRect.height() / bufferRect.width());
		float viewAspectRatio = (float) viewHeight / (float) viewWidth;

		Logger.v(TAG, "configureTransform postScale, scales = " + scaleByX + " , " + scaleByY +
									", preview aspect ratio=" + bufferAspectRatio + ", view space aspect ratio=" + viewAspectRatio);

		// keep the ratio of the preview surface we buffer
		if (bufferAspectRatio > viewAspectRatio ?
				!imageFillFullScreen :
				imageFillFullScreen) {
			matrix.setScale(1, scaleByX / scaleByY, centerX, centerY);
		} else {
			matrix.setScale(scaleByY / scaleByX, 1, centerX, centerY);
		}
		switch (rotation) {
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				// ROTATION_90 (value 1) gives 90*(1-2) = -90 degrees and ROTATION_270 (value 3)
				// gives +90, undoing the display rotation; ROTATION_0 adds no rotation.
				matrix.postRotate(90 * (rotation - 2), centerX, centerY);
				break;
			case Surface.ROTATION_180:
				matrix.postRotate(180, centerX, centerY);
				break;
		}
		textureView.setTransform(matrix);
	}

	private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {

		@Override
		public void onImageAvailable(final ImageReader reader) {

			// acquireLatestImage drops older queued images so the consumer always sees the newest
			// frame. Try-with-resources closes the image when treatFrame returns, so the consumer
			// must finish with the adapter's image before returning.
			try (Image image = reader.acquireLatestImage()) {
				// This listener and captureCallback both run on backgroundHandler, so
				// captureResult is not written while a frame is being built here.
				if (image != null && cameraCharacteristics != null && captureResult != null) {
					image.setCropRect(cropRect);
					framesConsumer.treatFrame(new ImageToFrameAdapter(image, bayerFilterArrangement,
							cameraCharacteristics, captureResult));
				} else if (image != null) {
					Logger.w(TAG, " non null image but: cameraCharacteristics=" +
							cameraCharacteristics + " captureResult=" + captureResult);
				}

			} catch (Exception e) {
				Logger.w(TAG, "Exception while treating image", e);
			}
		}
	};

	/**
	 * Set while an autofocus trigger is in flight; compareAndSet in triggerAutoFocus lets only one
	 * trigger start until handleAfCompletion clears it.
	 */
	private final AtomicBoolean autoFocusRequested = new AtomicBoolean(false);
	/**
	 * AF mode to restore once a triggered autofocus completes; triggerAutoFocus overwrites it with
	 * the builder's mode before switching to AUTO.
	 */
	private Integer savedAfMode = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;

	/**
	 * Called for each completed capture on the background thread. The first result carrying the
	 * tag set by triggerAutoFocus ends that trigger: it sets the trigger back to IDLE so START is
	 * not repeated, restores the saved AF mode, clears the tag and reissues the repeating request.
	 */
	private void handleAfCompletion(CaptureRequest request, TotalCaptureResult result) {
		if (autoFocusRequested.get() && "manualFocusTag".equals(request.getTag())) {
			Logger.v(TAG, "Done requested autofocus ");
			requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
			requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, savedAfMode);
			requestBuilder.setTag("");
			applyRepeatingRequest();
			// The flag is cleared only after the restored request is in place, so a
			// NOT_FOCUSED_LOCKED result arriving meanwhile cannot start a second trigger through
			// the compareAndSet.
			autoFocusRequested.set(false);
		} else if (Integer.valueOf(CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED).equals(
				result.get(CaptureResult.CONTROL_AF_STATE))) {
			// focus could not lock: request autofocus again
			triggerAutoFocus();
		}
	}

	private void readAfState(TotalCaptureResult result) {
		final Integer controlAfState = result.get(CaptureResult.CONTROL_AF_STATE);
		if (controlAfState != null) {
			switch (controlAfState) {
				case CaptureResult.CONTROL_AF_STATE_INACTIVE:
					break;
				case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
					break;

				case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
					break;

				case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
					break;

				case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
					break;

				case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
					break;

				case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
					break;
			}
		}
	}

	private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

		@Override
		public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
			super.onCaptureCompleted(session, request, result);
			// Stored before AF handling so the frame listener always pairs frames with the newest
			// result, even if the AF steps throw.
			captureResult = result;
			readAfState(result);
			handleAfCompletion(request, result);
		}

		@Override
		public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
			super.onCaptureFailed(session, request, failure);
		}

	};

	private void setUpImageReaders(boolean useRaw, int imgFormat, Size chosenSize, CameraCharacteristics cameraCharacteristics) {
		FragmentActivity myActivity = getActivity();
		final CameraImageSetup imageSetup = selectImageSetup(useRaw, imgFormat, cameraCharacteristics);
		Logger.i(TAG, "Selected camera image setup : " + imageSetup);

		final Size frameSize = imageSetup.getFrameSize();
		// The same crop rect later becomes the request's SCALER_CROP_REGION and the base of the
		// metering area, so all three describe one sensor region.
		this.cropRect = imageSetup.getSensorCropArea();
		bayerFilterArrangement = getBayerFilterArrangement(imgFormat, cameraCharacteristics);

		minFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);

		this.meteringArea = createMeteringArea(this.cropRect);

		// ImageReader that delivers the camera frames to the frames consumer
		imageReader = ImageReader.newInstance(
				frameSize.getWidth(),
				frameSize.getHeight(),
				imgFormat ,
				2);
		// Frames arrive on backgroundHandler, so onResume must start the background thread before
		// openCamera reaches this point.
		imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
		Logger.v(TAG, "frameSize=" + frameSize + ", mCropRect=" + cropRect + " ("
				+ cropRect.width() + "x" + cropRect.height() + ")");

		Logger.v(TAG, "CameraCharacteristics.CONTROL_MAX_REGIONS_AE = "
					  + cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE));

		Logger.v(TAG, "CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE = "
					  + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE));


		prepareTorch(cameraCharacteristics);

		// The preview size is chosen after the frame size is known, because the selector can match
		// the preview's aspect ratio to the frame size.
		previewSize = chooseOptimalPreviewSize(chosenSize, cameraCharacteristics, myActivity, frameSize);

		Logger.v(TAG, "previewSize=" + previewSize);

		if (isRawFormat(imgFormat)) {
			// extra YUV target for raw formats; its frames are dropped
			discardReader = ImageReader.newInstance(
					previewSize.getWidth(),
					previewSize.getHeight(),
					ImageFormat.YUV_420_888,
					2);
			// Each image is closed at once so the reader's two buffers return to the camera and
			// the stream does not stall; a null handler uses the calling thread's looper.
			discardReader.setOnImageAvailableListener(r -> {
				Image image = r.acquireLatestImage();
				if (image != null) {
					image.close();
				}
			}, null);

		}

	}

	private boolean isRawFormat(int imgFormat) {
		return imgFormat == ImageFormat.RAW_SENSOR || imgFormat == ImageFormat.RAW10 || imgFormat == ImageFormat.RAW12;
	}

	private final Semaphore cameraLock = new Semaphore(1);

	/**
	 * Unlike setUpCameraOutputs, which accepts any camera that does not face the user, this
	 * requires LENS_FACING_BACK exactly plus the RAW capability; a camera access failure is
	 * reported as false.
	 */
	public static boolean isRawCameraAvailable(Context context) {
		CameraManager cameraManager = (CameraManager) context.getSystemService(android.content.Context.CAMERA_SERVICE);
		try {
			for (String cameraId : cameraManager.getCameraIdList()) {
				CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
				Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing == CameraMetadata.LENS_FACING_BACK && hasRawCapability(cameraCharacteristics)) {
					return true;
				}
			}
			return false;
		} catch (CameraAccessException e) {
			Logger.e(TAG, "Failed checking raw capabilities", e);
			return false;
		}
	}

	/**
	 * A camera without the capabilities key is treated as lacking RAW.
	 */
	private static boolean hasRawCapability(CameraCharacteristics cameraCharacteristics) {
		int[] capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
		if (capabilities != null) {
			for (int capability : capabilities) {
				if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressLint("MissingPermission")
	private void openCamera(int width, int height) {
		String logMessage = "Failed opening camera (case when the Camera2API is used but not supported)";
		boolean lockHeld = false;
		try {
			setUpCameraOutputs(width, height);
			CameraManager manager = (CameraManager) requireActivity().getSystemService(Context.CAMERA_SERVICE);
			if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
				throw new RuntimeException("Time out waiting to lock camera opening.");
			}
			lockHeld = true;
			if (null != manager) {
				manager.openCamera(cameraId, stateCallback, backgroundHandler);
			} else {
				Logger.e(TAG, "Failed opening camera, CameraManager is null (case when the Camera2API is used but not supported)");
			}
		} catch (SecurityException e) {
			// The open call failed, so no state callback will come to release the permit; it is
			// released here instead.
			if (lockHeld) {
				cameraLock.release();
			}
			logMessage = "Failed opening camera for security reason";
			Logger.e(TAG, logMessage, e);
		} catch (final CameraAccessException e) {
			if (lockHeld) {
				cameraLock.release();
			}
			logMessage = "Failed opening camera";
			Logger.e(TAG, logMessage, e);
		} catch (final NullPointerException e) {
			Logger.e(TAG, logMessage, e);
		} catch (final InterruptedException e) {
			throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
		}
	}

	private void prepareTorch(CameraCharacteristics cameraCharacteristics) {
		// Marks flash as available without reading the given characteristics.
		FlashTorchController.getInstance().setFlashAvailable(true);
	}

	private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

		@Override
		public void onOpened(@NonNull CameraDevice cameraDevice) {
			// This method is called when the camera is opened.  We start camera preview here.
			cameraLock.release();
			Camera2Fragment.this.cameraDevice = cameraDevice;
			if (null != textureView) {
				// Session creation touches the TextureView, so it is posted to the UI thread; its
				// session callbacks then run on that thread because createCaptureSession is given
				// a null handler.
				Camera2Fragment.this.requireActivity().runOnUiThread(() ->
						createPreviewSession());
			}
		}

		@Override
		public void onDisconnected(@NonNull CameraDevice cameraDevice) {
			cameraLock.release();
			// closeCameraDevice reads the field, so the field is cleared only after the device has
			// been closed.
			closeCameraDevice();
			Camera2Fragment.this.cameraDevice = null;
		}

		@Override
		public void onError(@NonNull CameraDevice cameraDevice, int error) {
			Logger.e(TAG, "In Camera2Fragment, mStateCallback.onError " + error + ". Error is fatal, "
						  + "killing activity :-(");
			cameraLock.release();
			closeCameraDevice();
			Camera2Fragment.this.cameraDevice = null;
			Activity activity = Camera2Fragment.this.getActivity();
			if (activity != null) {
				// A device error ends the host activity rather than retrying the open.
				activity.finish();
			}
		}

		@Override
		public void onClosed(@NonNull CameraDevice camera) {
			// State callbacks run on backgroundHandler because openCamera passes it, so this stop
			// runs on the background thread itself; onResume later starts a fresh thread.
			stopBackgroundThread();
		}
	};

	/**
	 * Guards the creation and teardown of backgroundThread and backgroundHandler so a start and a
	 * stop cannot interleave.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	private ImageReader discardReader = null;

	private void setUpCameraOutputs(int width, int height) throws CameraAccessException {
		Size availablePreviewSize = new Size(width, height);
		Logger.d(TAG, "setUpCameraOutputs for available preview size " + availablePreviewSize);
		CameraManager manager = (CameraManager) requireActivity().getSystemService(Context.CAMERA_SERVICE);
		if (null == manager) {
			return;
		}
		assert config != null;

		int preferredImgFormat;
		boolean useRaw;
		String firstSuitableCameraCandidate = null;
		String firstRawCapableCameraCandidate = null;

		// Records the first usable camera and the first usable RAW-capable camera in one pass over
		// the id list; a camera can be both.
		for (String cameraId : manager.getCameraIdList()) {
			final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

			if (isUsableCamera(characteristics)) {
				if (firstRawCapableCameraCandidate == null && hasRawCapability(characteristics)) {
					firstRawCapableCameraCandidate = cameraId;
				}
				if (firstSuitableCameraCandidate == null) {
					firstSuitableCameraCandidate = cameraId;
				}
			}
		}
		// Raw is used only when the config asks for it and some usable camera supports it;
		// otherwise the first usable camera takes YUV, and no usable camera is an error.
		if (config.rawImageIfPossible() && firstRawCapableCameraCandidate != null) {
			cameraId = firstRawCapableCameraCandidate;
			useRaw = true;
		} else if (firstSuitableCameraCandidate != null) {
			cameraId = firstSuitableCameraCandidate;
			useRaw = false;
		} else {
			throw new RuntimeException("Can't find suitable camera");
		}

		// Kept in a field because the frame listener passes it to every frame adapter.
		cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
		preferredImgFormat = selectImageSetupFormat(useRaw, cameraCharacteristics);

		setUpImageReaders(useRaw, preferredImgFormat, availablePreviewSize, cameraCharacteristics);
	}

	/**
	 * Cameras with unknown facing are accepted; only front-facing cameras and those without a
	 * stream configuration map are rejected.
	 */
	private boolean isUsableCamera(CameraCharacteristics chars) {
		Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
		// We don't want to use camera to user facing the screen, rather to use the back camera
		if (facing != null && facing == CameraMetadata.LENS_FACING_FRONT) {
			return false;
		}

		StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		if (map == null) {
			return false;
		}

		return true;
	}

	/**
	 * Takes cameraLock so closing waits for a pending open to reach a state callback, then closes
	 * session, device and both readers in that order and nulls each so isReady turns false.
	 */
	private void closeCamera() {
		try {
			cameraLock.acquire();
			if (null != captureSession) {
				captureSession.close();
				captureSession = null;
			}
			if (null != cameraDevice) {
				closeCameraDevice();
				cameraDevice = null;
			}
			if (null != imageReader) {
				imageReader.close();
				imageReader = null;
			}
			if (null != discardReader) {
				discardReader.close();
				discardReader = null;
			}
		} catch (final InterruptedException e) {
			throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
		} finally {
			cameraLock.release();
		}
	}

	private void closeCameraDevice() {
		// Exceptions during close, including a missing device, are logged and not rethrown so
		// callers can go on clearing their state.
		CameraDevice cameraDevice = this.cameraDevice;
		try {
			Logger.v(TAG, "Before close mCameraDevice");
			cameraDevice.close();
			Logger.v(TAG, "After close mCameraDevice");
		} catch (Exception e) {
			Logger.e(TAG, "Failed closing mCameraDevice", e);
		}
	}

	private void createPreviewSession() {
		try {
			if (!textureView.isAvailable()) {
				return;
			}
			SurfaceTexture texture = textureView.getSurfaceTexture();
			assert texture != null;

			// Matches the texture's buffers to the chosen preview size; configureTransform
			// compensates for the view's own size.
			texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

			Surface previewSurface = new Surface(texture);
			if (null == cameraDevice) {
				return;
			}
			List<Surface> allSurfacesSessionCapableOf = new ArrayList<>();
			allSurfacesSessionCapableOf.add(previewSurface);

			Surface imageReaderSurface = imageReader.getSurface();
			allSurfacesSessionCapableOf.add(imageReaderSurface);

			if (discardReader != null) {
				allSurfacesSessionCapableOf.add(discardReader.getSurface());
			}

			// Every surface is added as a target, so each repeating request feeds the preview, the
			// frame reader and, for raw, the discard reader.
			requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			for (Surface surface : allSurfacesSessionCapableOf) {
				requestBuilder.addTarget(surface);
			}
			// Only the request is built here; the session is stored in onConfigured and the first
			// repeating request is sent from onReady.
			cameraDevice.createCaptureSession(allSurfacesSessionCapableOf, sessionStateCallback, null);


		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	public static TorchController getTorchController() {
		return FlashTorchController.getInstance();
	}

	CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {

		@Override
		public void onReady(@NonNull CameraCaptureSession session) {
			// Returns early only when the session differs from the stored one and no device is
			// open.
			if (Camera2Fragment.this.captureSession != session && Camera2Fragment.this.cameraDevice == null) {
				return;
			}
			// Focus, crop and exposure are written to the builder before applyRepeatingRequest, so
			// the first repeating request already carries them; onReady can run again whenever the
			// session runs out of queued requests.
			applyFocusSettings();
			requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRect);
			FlashTorchController.getInstance().configureExposure(Camera2Fragment.this, meteringArea, config);

			applyRepeatingRequest();
			triggerAutoFocus();
		}

		@Override
		public void onConfigured(@NonNull CameraCaptureSession session) {
			if (null == cameraDevice) {
				return;
			}

			// Storing the session makes isReady true and is required before applyRepeatingRequest
			// or triggerAutoFocus can use it.
			captureSession = session;

		}

		@Override
		public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
			Logger.e(TAG, "Failed configuring session");
		}

	};

	private void applyFocusSettings() {
		Logger.v(TAG, "minFocusDistanceInDiopters = " + minFocusDistance);
		// Galaxy S5 (SM-G900): autofocus off, focus distance set manually
		if (Build.MODEL.startsWith("SM-G900")) {
			// Focus distance is in diopters, so 10.0 focuses at 1/10 m, that is 10 cm.
			minFocusDistance = 10.0f;
			Logger.d(TAG, "minFocusDistanceInDiopters corrected for S5 to " + minFocusDistance);
			requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
			requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, minFocusDistance);
		} else {
			// useAutoFocus2 returns true, so every other model takes continuous-picture autofocus
			// here.
			if (useAutoFocus2() || minFocusDistance == null || minFocusDistance == 0.0f) {
				// Continuous autofocus, no manual focus distance needed
				requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			} else {
				// Autofocus off: focus manually at the minimum focus distance
				Logger.w(TAG, "autofocus is off!! minFocusDistanceInDiopters=" + minFocusDistance + " useAutoFocus()=" + useAutoFocus2());
				requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
				requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, minFocusDistance);
			}
		}
	}

	private void startBackgroundThread() {
		lock.lock();
		try {
			// A new HandlerThread is created on each call; stopBackgroundThread clears the fields
			// once it ends the thread.
			backgroundThread = new HandlerThread("CameraBackground");
			backgroundThread.start();
			backgroundHandler = new Handler(backgroundThread.getLooper());
		} finally {
			lock.unlock();
		}

	}

	private void stopBackgroundThread() {
		lock.lock();
		try {
			// quitSafely lets messages already queued run, and join waits for them unless this runs
			// on the background thread itself. Otherwise the fields are
			// cleared only after a successful join, so an interrupted stop leaves them in place.
			if (backgroundThread != null && backgroundThread.isAlive()) {
				backgroundThread.quitSafely();
				if (Thread.currentThread() == backgroundThread) {
					backgroundThread = null;
					backgroundHandler = null;
					return;
				}
				try {
					backgroundThread.join();
					backgroundThread = null;
					backgroundHandler = null;
				} catch (InterruptedException e) {
					Logger.w(TAG, "Interrupted while waiting to join background thread", e);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public CaptureRequest.Builder getRequestBuilder() {
		// Changes made through the returned builder take effect only after applyRepeatingRequest
		// builds a new request from it.
		return requestBuilder;
	}

	void setFramesConsumer(CameraFramesConsumer<?, ImageToFrameAdapter, ? extends FrameOperationStatus> consumer) {
		this.framesConsumer = consumer;
	}

	void setConfig(Scanner2Config config) {
		this.config = config;
	}

	@Override
	public boolean isReady() {
		// True between onConfigured and closeCamera.
		return captureSession != null;
	}

	@Override
	public void applyRepeatingRequest() {
		try {
			// Builds a request from the builder's current state and replaces any earlier repeating
			// request; results reach captureCallback on the background thread. Requires a
			// configured captureSession.
			captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
		} catch (CameraAccessException e) {
			Logger.e(TAG, "Failed setRepeatingRequest ", e);
		}
	}

	/**
	 * Stops repeating, saves the current AF mode and repeats a tagged AUTO request with
	 * AF_TRIGGER_START; handleAfCompletion undoes these changes on the first tagged result. Called
	 * from onReady and again when a result reports NOT_FOCUSED_LOCKED.
	 */
	public void triggerAutoFocus() {
		if (!useAutoFocus2()) {
			return;
		}

		if (autoFocusRequested.compareAndSet(false, true)) {
			Logger.v(TAG, "Requesting autofocus ");
			try {
				// Taking cameraLock makes a trigger wait while an open or close holds the permit.
				cameraLock.acquire();
				if (captureSession != null) {
					captureSession.stopRepeating();

					// Read before AF mode is changed, so the mode restored later is the one set by
					// applyFocusSettings.
					savedAfMode = requestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
					requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
					requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
					requestBuilder.setTag("manualFocusTag");
					applyRepeatingRequest();
				}
			} catch (CameraAccessException | InterruptedException e) {
				Logger.e(TAG, "Requesting autofocus failed: " + e.getMessage(), e);
			} finally {
				cameraLock.release();
			}
		}
	}

	private boolean useAutoFocus2() {
		return true;
	}

	public void releaseCamera() {
		closeCamera();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built with the application context and is the fragment's whole layout.
		textureView = new TextureView(requireActivity().getApplicationContext());
		return textureView;
	}

	@Override
	public void onPause() {
		// The camera is closed before super.onPause, while the fragment's views and activity are
		// still available.
		closeCamera();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The thread is started before any camera call because openCamera, the image reader and
		// the device callbacks all use backgroundHandler.
		startBackgroundThread();
		if (textureView.isAvailable()) {
			openCamera(textureView.getWidth(), textureView.getHeight());
		} else {
			// With no texture yet, the listener opens the camera once the surface becomes
			// available.
			textureView.setSurfaceTextureListener(this.surfaceTextureListener);
		}
	}

	private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

	static {
		ORIENTATIONS.append(Surface.ROTATION_0, 90);
		ORIENTATIONS.append(Surface.ROTATION_90, 0);
		ORIENTATIONS.append(Surface.ROTATION_180, 270);
		ORIENTATIONS.append(Surface.ROTATION_270, 180);
	}

}
