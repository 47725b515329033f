/*
 * Names the serialization formats for analysis images and supplies each format's file extension
 * and name suffix. determineImageType returns raw_png for raw frames and yuv for all other frames.
 */
package com.lorriria.ns.android.internal.scanning.analysis;

import com.lorriria.gssd.ssavp.scanner.common.FrameCaptureMetadata;
import com.lorriria.ns.image.ImageFileNameTools;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.RawBayerImage;
import com.lorriria.ns.image.source.RawBasedImage;

public enum ImageType {
	none,

	yuv,

	dng,

	/**
	 * Overrides both hooks. The extension is ".png" instead of ".raw_png", and the suffix is built
	 * from the Bayer pattern and the bit count of the white level. An image that is not a
	 * RawBasedImage throws.
	 */
	raw_png {
		@Override
		public String getExtension() {
			return ".png";
		}

		@Override
		public String makeFileNameSpecialSuffix(RGBImage decodingImage) {

			final RawBayerImage rawBayerImage;
			if (decodingImage instanceof RawBasedImage) {
				RawBasedImage rawRgbSource = (RawBasedImage) decodingImage;
				rawBayerImage = rawRgbSource.getRawBayerImage();
			} else {
				throw new RuntimeException("Unconsistent image type");
			}

			int bitsPerChannel = ImageFileNameTools.INSTANCE.countBits(rawBayerImage.getWhiteLevel());

			return ImageFileNameTools.INSTANCE.generatePngRawFileNameSuffix(rawBayerImage.getBayerPattern(), bitsPerChannel, false);
		}
	};

	/**
	 * The default extension is a dot plus the constant name, so yuv gives ".yuv" and dng gives
	 * ".dng".
	 */
	public String getExtension() {
		return "." + name();
	}

	public String getTypeName() {
		return name();
	}

	public String makeFileNameSpecialSuffix(RGBImage decodingImage) {
		return "";
	}

	public static ImageType determineImageType(RGBImage decodingImage, FrameCaptureMetadata frameCaptureMetadata) {
		if (frameCaptureMetadata.isRaw()) {
			return raw_png;
		} else {
			return yuv;
		}
	}

}
