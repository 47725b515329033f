/*
 * Grayscale view of each pixel's luma: a YUV420_888_PixelsSource supplies its Y values and Y array
 * directly, a RawBasedImage uses rounded float weights, and any other source uses an integer
 * approximation.
 */
package com.lorriria.ns.image.filter.grayscaler;

import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.source.RawBasedImage;
import com.lorriria.ns.image.source.YUV420_888_PixelsSource;

public class YGrayscaler extends Grayscaler {

	public YGrayscaler() {
	}

	private YGrayscaler(RGBImage source) {
		super(source);
	}

	@Override
	public Grayscaler withSource(RGBImage source) {
		return new YGrayscaler(source);
	}

	@Override
	protected int computeGrayValue(int x, int y) {
		if (source instanceof YUV420_888_PixelsSource) {
			return ((YUV420_888_PixelsSource) source).getY(x, y);
		} else if (source instanceof RawBasedImage) {
			return getYValueFromRawRGBSource(x, y);
		} else {
			return getYValueFromRGBSource(x, y);
		}
	}

	private int getYValueFromRGBSource(int x, int y) {
		int r = source.getRed(x, y);
		int g = source.getGreen(x, y);
		int b = source.getBlue(x, y);

		// Fixed-point approximation of 0.299 R + 0.587 G + 0.114 B, weights scaled by 256
		int y2 = ((r * 77) + (g * 151) + (b * 28)) >>> 8;
		// The weights sum to 256, so white 255, 255, 255 gives exactly 255 and the mask never cuts
		// a value.
		return y2 & 0xff;
	}

	private int getYValueFromRawRGBSource(int x, int y) {
		// Luma from the 0.299 / 0.587 / 0.114 weights, computed in floating point
		float existingY = (0.299f * source.getRed(x, y)) + (0.587f * source.getGreen(x, y)) + (0.114f * source.getBlue(x, y));
		// Example: red 200, green 100, blue 50 gives 59.8 + 58.7 + 5.7 = 124.2, rounded to 124.
		return Math.round(existingY);
	}

	@Override
	protected byte[] extractAllPixelsAsGray() {
		if (source instanceof YUV420_888_PixelsSource) {
			// Bypasses the inherited cache and returns the source's own Y array.
			return ((YUV420_888_PixelsSource) source).getYs();
		} else {
			return super.extractAllPixelsAsGray();
		}
	}
}
