/*
 * Stores a four-state image, black, white and their modulated forms, as one PixelState per pixel
 * in row-major order. New images start uniformly white or black. fromBinaryImage marks a binary
 * image's black pixels on a white canvas, so modulated states come only from the setters. Setters
 * and tests index the array directly, with no bounds check.
 */
package com.lorriria.ns.image.source;

import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.QuaternaryImage;

import java.util.Arrays;

public class QuaternaryPixelsSource extends PixelsSource implements QuaternaryImage {

	private final PixelState[] values;

	public static QuaternaryPixelsSource newWhiteInstance(int width, int height) {
		return new QuaternaryPixelsSource(width, height, PixelState.WHITE);
	}

	public static QuaternaryPixelsSource newBlackInstance(int width, int height) {
		return new QuaternaryPixelsSource(width, height, PixelState.BLACK);
	}

	public static QuaternaryImage fromBinaryImage(BinaryImage binary) {
		QuaternaryPixelsSource quaternaryImage =
				QuaternaryPixelsSource.newWhiteInstance(binary.getWidth(), binary.getHeight());
		for (int y = 0; y < quaternaryImage.height; y++) {
			for (int x = 0; x < quaternaryImage.width; x++) {
				if (binary.isBlack(x, y)) {
					quaternaryImage.setBlack(x, y);
				}
			}
		}
		return quaternaryImage;
	}

	private QuaternaryPixelsSource(int width, int height, PixelState value) {
		super(width, height);
		// Checks for negative sizes and int overflow before allocating.
		values = new PixelState[checkedImageSize(width, height)];
		Arrays.fill(values, value);
	}

	public void setBlack(int x, int y) {
		values[y * width + x] = PixelState.BLACK;
	}

	public void setBlackModulated(int x, int y) {
		values[y * width + x] = PixelState.BLACK_MODULATED;
	}

	public void setWhite(int x, int y) {
		values[y * width + x] = PixelState.WHITE;
	}

	public void setWhiteModulated(int x, int y) {
		values[y * width + x] = PixelState.WHITE_MODULATED;
	}

	@Override
	public boolean isBlack(int x, int y) {
		return values[y * width + x] == PixelState.BLACK;
	}

	@Override
	public boolean isBlackModulated(int x, int y) {
		return values[y * width + x] == PixelState.BLACK_MODULATED;
	}

	@Override
	public boolean isWhite(int x, int y) {
		return values[y * width + x] == PixelState.WHITE;
	}

	@Override
	public boolean isWhiteModulated(int x, int y) {
		return values[y * width + x] == PixelState.WHITE_MODULATED;
	}

	/**
	 * Returns the stored state itself. Each is-test compares against exactly one state, so a
	 * black-modulated pixel is not isBlack.
	 */
	public PixelState getValue(int x, int y) {
		return values[y * width + x];
	}

	@Override
	public int[] asBits() {
		// A four-state pixel needs two bits, so there is no one-bit packing.
		throw new UnsupportedOperationException("Can't represent quaternary images pixels as bits");
	}

}
