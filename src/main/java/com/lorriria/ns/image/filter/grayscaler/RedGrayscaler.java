/*
 * Grayscale view whose gray value at each pixel is the source's red channel, computed through the
 * inherited cache.
 */
package com.lorriria.ns.image.filter.grayscaler;

import com.lorriria.ns.image.RGBImage;

public class RedGrayscaler extends Grayscaler {

	public RedGrayscaler() {
	}

	private RedGrayscaler(RGBImage source) {
		super(source);
	}

	@Override
	public Grayscaler withSource(RGBImage source) {
		return new RedGrayscaler(source);
	}

	@Override
	protected int computeGrayValue(int x, int y) {
		return source.getRed(x, y);
	}
}
