/*
 * Turns each scanner frame into an RGBImage for frame operations. Camera2 frames wrapped in
 * ImageToFrameAdapter become a raw or a YUV deep-copy pixel source, and both of these receive the
 * symbol ROI delegate. Raw sources also take the linear demosaic flag from the config. Any other
 * frame has its data wrapped in a ConvertibleImage backed by a single ImageConverter that is
 * reused for every frame.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import android.content.Context;

import com.lorriria.gssd.ssavp.image.conversions.ConvertibleImage;
import com.lorriria.gssd.ssavp.image.conversions.ImageConverter;
import com.lorriria.gssd.ssavp.scanner.common.Frame;
import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.gssd.ssavp.scanner.common.FrameOperationFactory;
import com.lorriria.gssd.ssavp.scanner2.internal.ImageToFrameAdapter;
import com.lorriria.ns.android.internal.scanning.image.MediaImageRawPixelsSourceFactory;
import com.lorriria.ns.android.internal.scanning.image.MediaImageYUV420_888_deepCopy_PixelsSource;
import com.lorriria.ns.android.internal.scanning.image.RGBImageAndYMonochromePixelsSource;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ssavp.logger.Logger;

public class ScannerFrameToRGBImageConverter implements FrameOperationFactory.ScannerToOperationFrameConverter<RGBImage> {

	private static final String LOG_TAG = "ScannerFrameToRGBImageConverter";
	private final ImageConverter imageConverter;
	private final NSScannerConfig config;
	private final SymbolRoiDelegate symbolRoiDelegate;

	ScannerFrameToRGBImageConverter(Context context, SymbolRoiDelegate symbolRoiDelegate, NSScannerConfig config) {
		this.symbolRoiDelegate = symbolRoiDelegate;
		this.imageConverter = new ImageConverter(context);
		this.config = config;
	}

	/**
	 * The finally block logs the elapsed milliseconds even when building the source throws.
	 */
	private RGBImage createPixelsSource(ImageToFrameAdapter imageToFrameAdapter, FrameCaptureMetadata metadata) {
		long creationTime = System.currentTimeMillis();
		try {
			if (metadata.isRaw()) {
				return MediaImageRawPixelsSourceFactory.makeRawImageRGBPixelsSource(imageToFrameAdapter, symbolRoiDelegate, config.isLinearDemosaicRawImage());
			} else {
				return new MediaImageYUV420_888_deepCopy_PixelsSource(imageToFrameAdapter.getImage(), symbolRoiDelegate);
			}
		} finally {
			Logger.v(LOG_TAG,
					"Pixel source created in " + (System.currentTimeMillis() - creationTime));
		}
	}

	@Override
	public RGBImage copyScannerFrameToOperationFrame(Frame frame, FrameCaptureMetadata metadata) {
		RGBImage pixelsSourceFromFrame;

		// Both conditions are required: a Camera2 frame that is not an adapter, or an adapter
		// without Camera2 metadata, takes the generic path.
		if (metadata.isFromCamera2() && frame instanceof ImageToFrameAdapter) {
			pixelsSourceFromFrame = createPixelsSource((ImageToFrameAdapter) frame, metadata);
		} else {
			ConvertibleImage convertibleImage = new ConvertibleImage(frame.getData(),
					frame.getWidth(), frame.getHeight(), imageConverter);
			pixelsSourceFromFrame = new RGBImageAndYMonochromePixelsSource(convertibleImage);
		}

		return pixelsSourceFromFrame;
	}
}
