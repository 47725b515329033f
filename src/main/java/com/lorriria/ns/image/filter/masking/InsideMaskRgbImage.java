/*
 * Wraps an RGB image so that each color getter returns the source value where the mask contains
 * the point, and the matching channel of a fixed outside color otherwise. Dimensions, bounds and
 * metrics come from the source, and the packed values array is refused.
 */
package com.lorriria.ns.image.filter.masking;

import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.RGBImage;

public class InsideMaskRgbImage implements RGBImage {

	private final RGBImage source;
	private final AbstractMask mask;
	private final int outsideColor;

	public InsideMaskRgbImage(RGBImage source, AbstractMask mask, int outsideColor) {
		super();
		this.source = source;
		this.mask = mask;
		this.outsideColor = outsideColor;
	}

	@Override
	public int getWidth() {
		return source.getWidth();
	}

	@Override
	public int getHeight() {
		return source.getHeight();
	}

	@Override
	public boolean isInside(int x, int y) {
		return source.isInside(x, y);
	}

	@Override
	public ImageMetricsContainer getImageMetrics() {
		return source.getImageMetrics();
	}

	@Override
	public int[] getValues() {
		throw new UnsupportedOperationException("RGB values are not available ");
	}

	@Override
	public int getRGB(int x, int y) {
		// The top byte of outsideColor is dropped, e.g. 0x12345678 gives 0x345678 here, and
		// getRed, getGreen and getBlue return 0x34, 0x56 and 0x78.
		return mask.isInside(x, y) ? source.getRGB(x, y) : (outsideColor & 0xffffff);
	}

	@Override
	public int getRed(int x, int y) {
		return mask.isInside(x, y) ? source.getRed(x, y) : (outsideColor >> 16 & 0xff);
	}

	@Override
	public int getGreen(int x, int y) {
		return mask.isInside(x, y) ? source.getGreen(x, y) : (outsideColor >> 8 & 0xff);
	}

	@Override
	public int getBlue(int x, int y) {
		return mask.isInside(x, y) ? source.getBlue(x, y) : (outsideColor & 0xff);
	}

	@Override
	public boolean isMadeOf2x2UniformBlocs() {
		return false;
	}

}
