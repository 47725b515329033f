/*
 * Grayscale view whose gray value is the mean of the source's green and blue channels.
 */
package com.lorriria.ns.image.filter.grayscaler;

import com.lorriria.ns.image.RGBImage;

public class GBAverageGrayscaler extends Grayscaler {
	public GBAverageGrayscaler() {
	}

	private GBAverageGrayscaler(RGBImage source) {
		super(source);
	}

	@Override
	public Grayscaler withSource(RGBImage source) {
		return new GBAverageGrayscaler(source);
	}

	@Override
	protected int computeGrayValue(int x, int y) {
		// Integer division truncates: green 10, blue 13 gives 11.
		return (source.getGreen(x, y) + source.getBlue(x, y)) / 2;
	} 
}
