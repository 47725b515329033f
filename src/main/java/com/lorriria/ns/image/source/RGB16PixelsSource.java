/*
 * Holds an image as three separate arrays of 16-bit channel values, indexed row-major. A pixel
 * takes 48 bits, so the packed-int getters throw and only the per-channel getters work.
 */
package com.lorriria.ns.image.source;

import com.lorriria.ns.image.RGBImage;

public class RGB16PixelsSource extends PixelsSource implements RGBImage {

	private final short[] red;
	private final short[] green;
	private final short[] blue;

	public RGB16PixelsSource(int width, int height, short[] red, short[] green, short[] blue) {
		super(width, height);
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	@Override
	public int getRGB(int x, int y) {
		throw new UnsupportedOperationException("int getRGB can't be implemented for 3 x 16-bits ");
	}

	@Override
	public int getRed(int x, int y) {
		// Masks with 0xFFFF so a stored short reads unsigned: -1 becomes 65535.
		return red[y * width + x] & 0xFFFF;
	}

	@Override
	public int getGreen(int x, int y) {
		return green[y * width + x] & 0xFFFF;
	}

	@Override
	public int getBlue(int x, int y) {
		return blue[y * width + x] & 0xFFFF;
	}

	@Override
	public int[] getValues() {
		throw new UnsupportedOperationException("int getRGB can't be implemented for 3 x 16-bits ");
	}
}
