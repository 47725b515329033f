/*
 * Grayscale view comparing the green-blue average to red: equal channels give 255 and stronger red
 * gives darker values, while sources judged gray use the plain green-blue average.
 */
package com.lorriria.ns.image.filter.grayscaler;

import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.source.RGBPixelsSource;

public class RedInkGrayscaler extends Grayscaler {
	private boolean isSourceGrayscale = false;

	public RedInkGrayscaler() {
	}

	private RedInkGrayscaler(RGBImage source) {
		super(source);
		if (source instanceof RGBPixelsSource) {
			isSourceGrayscale = checkIsSourceGrayscale(source);
		}
	}

	@Override
	public Grayscaler withSource(RGBImage newSource) {
		return new RedInkGrayscaler(newSource);
	}

	private boolean checkIsSourceGrayscale(RGBImage source) {
		// Samples only the diagonal pixels (i, i) up to the smaller of width and height, so an
		// empty image counts as grayscale.
		for (int i = 0; i < source.getWidth() && i < source.getHeight(); i++) {
			int pixel = source.getRGB(i, i);
			int r = ((pixel >> 16) & 0xff);
			int g = ((pixel >> 8) & 0xff);
			int b = (pixel & 0xff);
			if (r != g || r != b || g != b) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected int computeGrayValue(int x, int y) {
		int pixel = source.getRGB(x, y);
		int maxValue = 255;
		int red = (pixel >>> 16) & 0xff;
		int greenBlueAverage = (((pixel >>> 8) & 0xff) + (pixel & 0xff)) / 2;
		if (isSourceGrayscale) {
			return greenBlueAverage;
		}
		// Zero red would divide by zero, so it is treated as the brightest value.
		if (red == 0) {
			return 255;
		}
		// Green/blue average relative to the red channel, clipped to 255
		int returnedValue = greenBlueAverage * 255 / red;
		return returnedValue <= 255 ? returnedValue : maxValue;
	}
}
