/*
 * Holds a grayscale image with one unsigned byte per pixel in row-major order, and copies other
 * grayscale images into it. The drawImageAt variants copy whole rows and assume the source lies
 * fully inside this image. The drawImageSafelyAt variants first clip the source to the overlap.
 * Any of them can blend instead of copy, where a white source pixel leaves the destination
 * unchanged. The class can also shift brightness so the mean sits near 128.
 */
package com.lorriria.ns.image.source;

import com.lorriria.common.math.Maths;
import com.lorriria.ns.image.MonochromeImage;

import java.util.Arrays;

/**
 * Implementation of a single-byte-per-pixel grayscale image.
 */
public class MonochromePixelsSource extends PixelsSource implements MonochromeImage {

	private final byte[] pixels;

	@Deprecated
	public MonochromePixelsSource(MonochromeImage img) {
		// Takes the other image's array through getPixels, so the length check of the array
		// constructor applies.
		this(img.getWidth(), img.getHeight(), img.getPixels());
	}

	public MonochromePixelsSource(int width, int height, byte defaultValue) {
		super(width, height);
		pixels = new byte[checkedImageSize(this.width, this.height)];
		Arrays.fill(pixels, defaultValue);
	}

	public MonochromePixelsSource(int width, int height, byte[] pixels) {
		super(width, height);
		// Rejects an array shorter than width * height; a longer one is accepted.
		checkedImageSize(this.width, this.height, pixels.length);
		this.pixels = pixels;
	}

	public byte getPixel(int x, int y) {
		return this.pixels[y * width + x];
	}

	@Override
	public int getValue(int x, int y) {
		// Masks to read the byte unsigned: a stored -1 reads as 255.
		return getPixel(x, y) & 0xFF;
	}

	public void drawImageAt(MonochromePixelsSource source, int x, int y) {
		// No clipping: each source row must fit inside this image, otherwise arraycopy throws or
		// the row runs onto the next line.
		int lineStart = y * this.width + x;
		int sourceStart = 0;
		for (int j = 0; j < source.height; ++j) {
			System.arraycopy(source.pixels, sourceStart, this.pixels, lineStart, source.width);
			lineStart += this.width;
			sourceStart += source.width;
		}
	}

	public void drawImageAt(MonochromePixelsSource source, int x, int y, boolean whiteAsTransparent) {
		if (!whiteAsTransparent) {
			drawImageAt(source, x, y);
		} else {
			int lineStart = y * this.width + x;
			int sourceStart = 0;
			for (int j = 0; j < source.height; ++j) {
				for (int i = 0, ix = lineStart, is = sourceStart; i < source.width; ++i, ++ix, ++is) {
					this.pixels[ix] = whiteAsTransparentOf(this.pixels[ix], source.pixels[is]);
				}
				lineStart += this.width;
				sourceStart += source.width;
			}
		}
	}

	public void drawImageSafelyAt(MonochromePixelsSource source, int x, int y) {

		// Returns early when no pixel overlaps: for a 4-wide source, x = -4 lies fully to the
		// left.
		if (source.width < 0 || source.height < 0
				|| x >= this.width || y >= this.height
				|| x <= -source.width || y <= -source.height) {
			return; // no part of image is in drawn area (image is entirely outside)
		}

		final int sourceStartX = x > 0 ? 0 : -x;
		final int sourceStartY = y > 0 ? 0 : -y;
		final int copiedWidth = source.width - sourceStartX;
		final int copiedHeight = source.height - sourceStartY;

		x = x < 0 ? 0 : x;
		y = y < 0 ? 0 : y;

		final int availableWidth = this.width - x;
		final int availableHeight = this.height - y;

		// Example: a 4 x 4 source at (-1, 8) in a 10 x 10 image skips source column 0, giving
		// copiedWidth 3. It moves x to 0 and copies 3 x 2 pixels, starting at target index 80 and
		// source index 1.
		final int targetCopiedWidth = copiedWidth < availableWidth ? copiedWidth : availableWidth;
		final int targetCopiedHeight = copiedHeight < availableHeight ? copiedHeight : availableHeight;

		int lineStart = y * this.width + x;
		int sourceStart = sourceStartY * source.width + sourceStartX;
		for (int j = 0; j < targetCopiedHeight; ++j) {
			System.arraycopy(source.pixels, sourceStart, this.pixels, lineStart, targetCopiedWidth);
			sourceStart += source.width;
			lineStart += this.width;
		}
	}

	public void drawImageSafelyAt(MonochromePixelsSource source, int x, int y, boolean whiteAsTransparent) {

		if (source.width < 0 || source.height < 0
				|| x >= this.width || y >= this.height
				|| x <= -source.width || y <= -source.height) {
			return; // no part of image is in drawn area (image is entirely outside)
		}

		final int sourceStartX = x > 0 ? 0 : -x;
		final int sourceStartY = y > 0 ? 0 : -y;
		final int copiedWidth = source.width - sourceStartX;
		final int copiedHeight = source.height - sourceStartY;

		x = x < 0 ? 0 : x;
		y = y < 0 ? 0 : y;

		final int availableWidth = this.width - x;
		final int availableHeight = this.height - y;

		final int targetCopiedWidth = copiedWidth < availableWidth ? copiedWidth : availableWidth;
		final int targetCopiedHeight = copiedHeight < availableHeight ? copiedHeight : availableHeight;

		int lineStart = y * this.width + x;
		int sourceStart = sourceStartY * source.width + sourceStartX;

		for (int j = 0; j < targetCopiedHeight; ++j) {
			for (int i = 0, ix = lineStart, is = sourceStart; i < targetCopiedWidth; ++i, ++ix, ++is) {
				this.pixels[ix] = whiteAsTransparentOf(this.pixels[ix], source.pixels[is]);
			}
			sourceStart += source.width;
			lineStart += this.width;
		}
	}

	@Override
	public byte[] getPixels() {
		// Returns the live array, so writes to it change this image.
		return pixels;
	}

	/**
	 * The result is src * (dst + 255 - src) / 255. A white source (255) leaves dst unchanged, a
	 * black source (0) gives 0, and src 128 over dst 0 gives 63.
	 */
	private static final byte whiteAsTransparentOf(byte dstByte, byte sourceByte) {
		int dst = dstByte & 0xFF;
		int src = sourceByte & 0xFF;

		int pixel = (dst * src + (255 - src) * src) / 255;

		final int MIN = 0;
		final int MAX = 255;
		pixel = pixel > MIN ? (pixel < MAX ? pixel : MAX) : MIN;
		return (byte) pixel;
	}

	/**
	 * Shifts every pixel so the mean moves toward 128; results clamp to 0..255.
	 */
	public void normalizeByAverage() {
		int averageValue = getAverageValue();
		// Example: a mean of 100 gives a bias of 28, so 240 becomes 268 and clamps to 255.
		int bias = 128 - averageValue;
		for (int i = 0; i < pixels.length; ++i) {
			int value = (pixels[i] & 0xFF) + bias;
			value = Maths.constrained(value, 0, 255);
			// Values above 255 clamp to 255 before the 0xFF mask.
			pixels[i] = (byte) (value & 0xFF);
		}
	}

	public int getAverageValue() {
		long sum = 0;
		int samples = 0;
		for (byte b : this.pixels) {
			sum += b & 0xFF;
			++samples;
		}
		// Truncating integer mean; an image with no pixels divides by zero and throws
		// ArithmeticException.
		return (int) (sum / samples);
	}

}
