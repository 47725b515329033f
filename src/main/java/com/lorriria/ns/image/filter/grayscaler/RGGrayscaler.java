/*
 * Grayscale view whose gray value is the rounded mean of the source's red and green channels, kept
 * within 0 to 255.
 */
package com.lorriria.ns.image.filter.grayscaler;

import com.lorriria.ns.image.RGBImage;

public class RGGrayscaler extends Grayscaler {

	public RGGrayscaler() {
	}

	public RGGrayscaler(RGBImage source) {
		super(source);
	}

	@Override
	public Grayscaler withSource(RGBImage source2) {
		return new RGGrayscaler(source2);
	}

	@Override
	protected int computeGrayValue(int x, int y) {
		// Rounds half up: red 10, green 13 gives 11.5, returned as 12.
		int grayscaledValue = Math.round((source.getRed(x, y) + source.getGreen(x, y)) * 0.5f);
		// double check still in range
		grayscaledValue = Math.max(grayscaledValue, 0);
		grayscaledValue = Math.min(grayscaledValue, 255);
		return grayscaledValue;
	}
}
