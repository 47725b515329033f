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
		// Returns a new source, so that the superclass reports the rotated width and height too.
		byte[] rotatedPixels = new byte[width * height];
		for (int w = 0; w < width; w++) {
			for (int h = 0; h < height; h++) {
				int rotatedIndex = w * height + h;
				// Rotated row w, column h reads from source row h, column width-1-w.
				int drawCIndex = h * width + (width - 1 - w);
				rotatedPixels[rotatedIndex] = pixels[drawCIndex];
			}
		}
		return new SimpleLuminanceSource(height, width, rotatedPixels);
	}

	@Override
	public boolean isRotateSupported() {
		return true;
	}

}
