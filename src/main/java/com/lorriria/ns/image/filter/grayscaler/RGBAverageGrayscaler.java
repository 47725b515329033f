/*
 * Grayscale view whose gray value is the truncated mean of the source's red, green and blue
 * channels.
 */
package com.lorriria.ns.image.filter.grayscaler;

import com.lorriria.ns.image.RGBImage;

public class RGBAverageGrayscaler extends Grayscaler {

	public RGBAverageGrayscaler() {
		super();
	}

	private RGBAverageGrayscaler(RGBImage source) {
		super(source);
	}

	@Override
	public Grayscaler withSource(RGBImage source) {
		return new RGBAverageGrayscaler(source);
	}

	@Override
	protected int computeGrayValue(int x, int y) {
		// For example red 10, green 20, blue 31 sum to 61 and give 20.
		return (source.getRed(x, y) + source.getGreen(x, y) + source.getBlue(x, y)) / 3;
	}
}
