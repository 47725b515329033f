/*
 * Grayscale view whose gray value at each pixel is the source's blue channel, computed through the
 * inherited cache.
 */
package com.lorriria.ns.image.filter.grayscaler;

import com.lorriria.ns.image.RGBImage;

public class BlueGrayscaler extends Grayscaler {

	public BlueGrayscaler() {
	}

	private BlueGrayscaler(RGBImage source) {
		super(source);
	}

	@Override
	public Grayscaler withSource(RGBImage source) {
		return new BlueGrayscaler(source);
	}

	@Override
	protected int computeGrayValue(int x, int y) {
		return source.getBlue(x, y);
	}
}
