/*
 * Rescales a monochrome image's values linearly into 0..255, computing each pixel on first request
 * and keeping it in a cache. The bounds come either from a sparse scan of the source done once in
 * the constructor or from values the caller passes. Size, inside tests and the 2×2 flag are
 * delegated to the source, while metrics come from a container of this object's own.
 */
package com.lorriria.ns.image.filter.balancer;

import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.caching.BidimensionalArrayCache;

public class MonochromeImageNormalizerTo8Bits implements MonochromeImage {

    /**
     * A new empty container rather than the source's, so metrics stored here belong to this
     * normalizer only.
     */
    protected ImageMetricsContainer imageMetrics = new ImageMetricsContainer();

    private final MonochromeImage source;
    private final int max, min;
    private final int minMaxDelta;

    private final BidimensionalArrayCache valuesCache;

    public MonochromeImageNormalizerTo8Bits(final MonochromeImage source) {
        this.source = source;

        int minValue = Integer.MAX_VALUE;
        // Starting at 0 keeps the maximum from ever going below 0, even when every sampled value
        // is negative.
        int maxValue = 0;
        // Only every fifth column of every fifth row is read; an extreme on a skipped pixel is
        // later clamped by normalize.
        for (int y = 0; y < source.getHeight(); y += 5) {
            for (int x = 0; x < source.getWidth(); x += 5) {
                final int value = source.getValue(x, y);

                minValue = Math.min(minValue, value);
                maxValue = Math.max(maxValue, value);
            }
        }

        max = maxValue;
        min = minValue;

        minMaxDelta = max - min;

        valuesCache = new BidimensionalArrayCache(source.getWidth(), source.getHeight()) {

            @Override
            protected int computeValue(int xInImage, int yInImage) {
                return MonochromeImageNormalizerTo8Bits.this.normalize(xInImage, yInImage);
            }
        };
    }

    public MonochromeImageNormalizerTo8Bits(final MonochromeImage source, final int minValue, final int maxValue) {
        this.source = source;
        this.min = minValue;
        this.max = maxValue;
        minMaxDelta = max - min;

        valuesCache = new BidimensionalArrayCache(source.getWidth(), source.getHeight()) {

            @Override
            protected int computeValue(int xInImage, int yInImage) {
                return MonochromeImageNormalizerTo8Bits.this.normalize(xInImage, yInImage);
            }
        };
    }

    /**
     * Clamps the value to max, subtracts min and floors at 0, then scales by 255/(max-min); a zero
     * or negative span divides by 1. Example: min 100, max 1100, value 600 gives 500·255/1000 =
     * 127.
     */
    private int normalize(int x, int y) {
        final int w = Math.max(Math.min(source.getValue(x, y), max) - min, 0) * 255;
        return w / (minMaxDelta <= 0 ? 1 : minMaxDelta);
    }

    @Override
    public int getValue(int x, int y) {
        return valuesCache.getValue(x, y);
    }

    @Override
    public byte[] getPixels() {
        return valuesCache.getValuesAsOneDimBytesArray();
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
        return imageMetrics;
    }

    @Override
    public boolean isMadeOf2x2UniformBlocs() {
        return source.isMadeOf2x2UniformBlocs();
    }
}
