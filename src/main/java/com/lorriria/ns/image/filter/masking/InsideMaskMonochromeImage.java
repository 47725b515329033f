/*
 * Presents a monochrome image that takes its pixels from the source where the mask contains them
 * and uses a fixed gray level elsewhere, while size, bounds and metrics come from the source.
 * getPixels fills a row-major byte array on its first call and returns that same array afterwards.
 */
package com.lorriria.ns.image.filter.masking;

import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.MonochromeImage;

public class InsideMaskMonochromeImage implements MonochromeImage {

	/**
	 * Filled once by getPixels and never rebuilt, so a mask or source that changes afterwards is
	 * not reflected in it.
	 */
	private byte[] valuesCache = null;

	private final MonochromeImage source;
	private final AbstractMask mask;
	private final int outsideGrayLevel;

	public InsideMaskMonochromeImage(MonochromeImage source, AbstractMask mask, int outsideGrayLevel) {
		super();
		this.source = source;
		this.mask = mask;
		this.outsideGrayLevel = outsideGrayLevel;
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
	public boolean isMadeOf2x2UniformBlocs() {
		return false;
	}

	@Override
	public int getValue(int x, int y) {
		// Only the low byte of outsideGrayLevel is kept, e.g. 300 gives 44 and -1 gives 255.
		return mask.isInside(x, y) ? source.getValue(x, y) : (outsideGrayLevel & 0xff);
	}

	@Override
	public byte[] getPixels() {

		if (valuesCache == null) {
			final int n = getWidth() * getHeight();
			valuesCache = new byte[n];
			int index = 0;
			for (int y = 0; y < getHeight(); y++) {
				for (int x = 0; x < getWidth(); x++) {
					valuesCache[index] = (byte) (getValue(x, y) & 0xff);
					index++;
				}
			}
		}

		return valuesCache;
	}

}
