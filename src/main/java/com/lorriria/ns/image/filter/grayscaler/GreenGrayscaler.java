/*
 * Grayscale view whose gray value at each pixel is the source's green channel, computed through
 * the inherited cache.
 */
package com.lorriria.ns.image.filter.grayscaler;

import com.lorriria.ns.image.RGBImage;

public class GreenGrayscaler extends Grayscaler {

	public GreenGrayscaler() {
	}

	private GreenGrayscaler(RGBImage source) {
		super(source);
	}

	@Override
	public Grayscaler withSource(RGBImage source) {
		return new GreenGrayscaler(source);
	}

	@Override
	protected int computeGrayValue(int x, int y) {
		return source.getGreen(x, y);
	}
}
