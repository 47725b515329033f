/*
 * Base for the pixel stores, holding the fixed width and height and a metrics container that a
 * subclass may share with another image. checkedImageSize is the common guard that subclasses call
 * before allocating a row-major pixel array.
 */
package com.lorriria.ns.image.source;

import com.lorriria.ns.image.Image;
import com.lorriria.ns.image.ImageMetricsContainer;

public abstract class PixelsSource implements Image {

	protected final int width;
	protected final int height;
	protected final ImageMetricsContainer imageMetrics;

	public PixelsSource(int width, int height) {
		// Creates a new, separate metrics container; raw-based images pass a shared one through
		// the other constructor instead.
		this(width, height, new ImageMetricsContainer());
	}

	public PixelsSource(int width, int height, ImageMetricsContainer imageMetrics) {
		this.width = width;
		this.height = height;
		this.imageMetrics = imageMetrics;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public boolean isInside(int x, int y) {
		return (x >= 0 && y >= 0 && x < width && y < height);
	}

	@Override
	public final ImageMetricsContainer getImageMetrics() {
		return imageMetrics;
	}

	protected final static int checkedImageSize(int width, int height, int len) {
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException(
					"negative image width, height: " + width + " x " + height);
		}
		// Multiplied as long so the product cannot wrap: 50000 x 50000 = 2,500,000,000 exceeds the
		// limit and throws.
		long size = (long) width * height;
		if (size > Integer.MAX_VALUE - 2) {
			throw new IllegalArgumentException(
					"image size overflow: " + width + " x " + height + " = " + size + ", maximum size: "
							+ (Integer.MAX_VALUE - 2));
		}
		// A negative len, as passed by the two-argument overload, skips the length check.
		if (len >= 0 && len < size) {
			throw new IllegalArgumentException(
					"too small image pixels number: " + len + " w.r. to size: " + width + " x " + height + " = " + size);
		}
		return (int) size;
	}

	public final static int checkedImageSize(int width, int height) {
		return checkedImageSize(width, height, -1);
	}

	@Override
	public boolean isMadeOf2x2UniformBlocs() {
		return false;
	}

}
