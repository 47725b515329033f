package com.lorriria.gssd.ssavp.scanner2.internal;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.media.Image;

import com.lorriria.gssd.ssavp.scanner.common.Frame;
import com.lorriria.gssd.ssavp.scanner.common.RawImageBayerFilterArrangement;

/**
 * A camera2 image seen as a scanner frame; valid only while the image is open, i.e. during treatFrame.
 */
public class ImageToFrameAdapter implements Frame {

	private final Image image;
	private final RawImageBayerFilterArrangement bayerFilterArrangement;
	private final FrameCaptureMetadataImpl metadata;

	public ImageToFrameAdapter(Image image, RawImageBayerFilterArrangement bayerFilterArrangement,
							   CameraCharacteristics cameraCharacteristics, CaptureResult captureResult) {
		this.image = image;
		this.bayerFilterArrangement = bayerFilterArrangement;
		// Timestamp and format are read now, while the image is open. Only RAW_SENSOR counts as
		// raw.
		this.metadata = new FrameCaptureMetadataImpl(image.getTimestamp(),
				image.getFormat() == ImageFormat.RAW_SENSOR, cameraCharacteristics, captureResult);
	}

	/**
	 * The image's planes are read through getImage(); there is no single byte array.
	 */
	@Override
	public byte[] getData() {
		return null;
	}

	@Override
	public int getWidth() {
		// Image getters fail once the image is closed, so this adapter must not be used after
		// that.
		return image.getWidth();
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public FrameCaptureMetadataImpl getFrameCaptureMetadata() {
		return metadata;
	}

	@Override
	public RawImageBayerFilterArrangement getRawImageBayerFiltersArrangement() {
		return bayerFilterArrangement;
	}
}
