package com.lorriria.ns.image.filter.grayscaler;

import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.caching.BidimensionalArrayCache;
import com.lorriria.ns.image.source.RawImageRGBPixelsSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Grayscaler implements MonochromeImage {

	private static final Logger LOGGER = LoggerFactory.getLogger("Grayscaler");

	protected RGBImage source;
	private BidimensionalArrayCache valuesCache;
	protected ImageMetricsContainer imageMetrics = new ImageMetricsContainer();

	/**
	 * Leaves an empty shell of a grayscaler. Grayscalers are immutable; to get a usable one, call
	 * {@link #withSource} on it.
	 */
	public Grayscaler() {
		// An empty shell has no source or cache; getValue, getPixels and the size methods throw
		// until withSource is used.
		source = null;
		valuesCache = null;
		imageMetrics = null;
	}

	/**
	 * A null source leaves no cache, so getValue and getPixels on such an instance fail.
	 */
	protected Grayscaler(RGBImage source) {
		this.source = source;
		if (source == null) {
			valuesCache = null;
		} else {
			// Every gray value goes through this cache, so computeGrayValue is called by the cache
			// rather than by getValue.
			valuesCache = new BidimensionalArrayCache(source.getWidth(), source.getHeight(),
					source instanceof RawImageRGBPixelsSource) {

				@Override
				protected int computeValue(int x, int y) {
					return Grayscaler.this.computeGrayValue(x, y);
				}
			};
		}
		imageMetrics = new ImageMetricsContainer();
	}

	@Deprecated
	public void setSource(RGBImage source) {
		// Only null is accepted, so old callers clearing the source keep working.
		if (source != null) {
			throw new RuntimeException(
					"Do not use Grayscaler.setSource, this class has become immutable! Create a similar grayscaler by calling withSource instead");
		}
		/*
		 * Since grayscalers are not mutable anymore, it would be an error to call setSource with an image, so the
		 * only possible non-error usage is calling setSource with null, which just does nothing.
		 */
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
	public final int getValue(int x, int y) {
		return valuesCache.getValue(x, y);
	}

	@Override
	public final byte[] getPixels() {
		long start = System.currentTimeMillis();
		try {
			return extractAllPixelsAsGray();
		} finally {
			// Logged in finally, so the time is reported even when extraction throws.
			LOGGER.info("GetPixels in " + this.getClass().getSimpleName() + " took " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	/**
	 * return an array of all pixels of the current image in gray scale 1 byte corresponds to 1 pixel
	 */
	protected byte[] extractAllPixelsAsGray() {
		return valuesCache.getValuesAsOneDimBytesArray();
	}

	@Override
	public final ImageMetricsContainer getImageMetrics() {
		return imageMetrics;
	}

	public String getChannelName() {
		return this.getClass().getSimpleName();
	}

	protected abstract int computeGrayValue(int x, int y);

	@Override
	public boolean isMadeOf2x2UniformBlocs() {
		return source.isMadeOf2x2UniformBlocs();
	}

	/**
	 * Each subclass returns a new instance of its own type; the receiver is never changed.
	 */
	public abstract Grayscaler withSource(RGBImage source2);
}
