package com.lorriria.ns.symbology.qr;

import com.google.zxing.LuminanceSource;

/**
 * Holds one 8-bit luminance byte per pixel in row-major order, width times height.
 */
public class SimpleLuminanceSource extends LuminanceSource {

	int width;
	int height;
	byte[] pixels;

	public SimpleLuminanceSource(int width, int height, byte[] pixels) {
		super(width, height);
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	/**
	 * Always allocates a new row and ignores the row buffer passed in.
	 */
	public byte[] getRow(int y, byte[] row) {
		byte[] ret = new byte[width];
		System.arraycopy(pixels, y * width, ret, 0, width);
		return ret;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public byte[] getMatrix() {
		return pixels;
	}

	@Override
	public LuminanceSource rotateCounterClockwise() {
		// Rotates in place: the instance changes its own width, height and pixels and returns
		// itself, while the superclass keeps its original dimensions.
		byte[] rotatedPixels = new byte[width * height];
		for (int w = 0; w < width; w++) {
			for (int h = 0; h < height; h++) {
				int rotatedIndex = w * height + h;
				// Rotated row w, column h reads from source row height-1-h, column w.
				int drawCIndex = (height - 1 - h) * width + w;
				rotatedPixels[rotatedIndex] = pixels[drawCIndex];
			}
		}
		int tmp = height;
		height = width;
		width = tmp;
		pixels = rotatedPixels;
		return this;
	}

	@Override
	public boolean isRotateSupported() {
		return true;
	}

}
