/*
 * Rotates monochrome images by quarter turns. rotate dispatches on a CardinalRotation to one of
 * three methods. Each of them copies every pixel into a new buffer at its rotated position, and
 * the 90-degree cases swap width and height.
 */
package com.lorriria.ns.image.transform;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.source.MonochromePixelsSource;

public class Rotator {
	public enum CardinalRotation {
		/**
		 * Do not rotate at all
		 */
		NO_ROTATION,
		/**
		 * Rotates 90 degrees clockwise
		 */
		ROTATION_CW_90,
		/**
		 * Rotates 90 degrees counterclockwise
		 */
		ROTATION_CCW_90,
		/**
		 * Rotates 180 degrees clockwise
		 */
		ROTATION_180;
	}

	public static MonochromeImage rotate(MonochromeImage image, final CardinalRotation rotation) {
		switch (rotation) {
		case NO_ROTATION:
			// The input instance itself is returned, so the result shares the caller's image.
			return image;
		case ROTATION_CW_90:
			return rotateCW90(image);
		case ROTATION_CCW_90:
			return rotateCCW90(image);
		case ROTATION_180:
			return rotate180(image);
		default:
			// No current constant reaches this; a null rotation fails earlier with a
			// NullPointerException from the switch.
			throw new RuntimeException("Not implemented cardinal rotation: " + rotation);
		}
	}

	public static MonochromeImage rotateCCW90(MonochromeImage image) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final int rotatedWidth = height;
		final int rotatedHeight = width;
		final byte[] pixels = new byte[rotatedWidth * rotatedHeight];
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				final byte value = (byte) image.getValue(width - 1 - x, y);
				// Output row x, column y takes source (width-1-x, y), so the source's top-right
				// corner becomes output top-left; a 3x2 image becomes 2x3.
				pixels[x * rotatedWidth + y] = (byte) (value & 0xff);
			}
		}
		return new MonochromePixelsSource(rotatedWidth, rotatedHeight, pixels);
	}

	public static MonochromeImage rotateCW90(MonochromeImage image) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final int rotatedWidth = height;
		final int rotatedHeight = width;
		final byte[] pixels = new byte[rotatedWidth * rotatedHeight];
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				final byte value = (byte) image.getValue(x, height - 1 - y);
				// Output row x, column y takes source (x, height-1-y), so the source's bottom-left
				// corner lands at output top-left.
				pixels[x * rotatedWidth + y] = (byte) (value & 0xff);
			}
		}
		return new MonochromePixelsSource(rotatedWidth, rotatedHeight, pixels);
	}

	public static MonochromeImage rotate180(MonochromeImage image) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final byte[] pixels = new byte[width * height];
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				final byte value = (byte) image.getValue(width - x - 1, height - y - 1);
				// Each pixel trades places with its mirror point through the centre, and width and
				// height stay the same.
				pixels[y * width + x] = (byte) (value & 0xff);
			}
		}
		return new MonochromePixelsSource(width, height, pixels);
	}
}
