package com.lorriria.ns.image.filter.balancer;

import com.lorriria.ns.image.PhotographicImage;
import com.lorriria.ns.image.PhotographicRGBImage;
import com.lorriria.ns.image.caching.BidimensionalArrayCache;
import com.lorriria.ns.image.source.PixelsSource;

import java.util.Map;

/**
 * Generic class used to balance an image wrt to a specific subclass process.
 * Balanced values are computed lazily from the source image and kept in per-channel caches.
 * <p> Subclasses have to implement 4 methods which give the balanced components and the packed RGB value.
 * <ul>
 * <li> {@link #computeBlue(int, int)}
 * <li> {@link #computeRed(int, int)}
 * <li> {@link #computeGreen(int, int)}
 * <li> {@link #computeRGB(int, int)}
 * </ul>
 *
 * @param <SOURCE_TYPE> The specific type of image that this class imports as its source image.
 */
public abstract class ImageBalancer<SOURCE_TYPE extends PhotographicRGBImage> extends PixelsSource implements PhotographicRGBImage {

    /**
     * Kept as given; every balanced value is computed from this image and metadata and 2x2 layout
     * are delegated to it.
     */
    protected final SOURCE_TYPE source;

    private final BidimensionalArrayCache redCache, greenCache, blueCache;
    private final BidimensionalArrayCache rgbCache;

    ImageBalancer(int width, int height, SOURCE_TYPE source) {
        super(width, height, source.getImageMetrics());
        this.source = source;

        // All four caches share the source's 2x2 layout flag, so a cached value may be reused
        // across a uniform 2x2 block.
        final boolean cachedValuesComeFromTwoByTwoSquares = source.isMadeOf2x2UniformBlocs();
        // Each cache calls the subclass compute method the first time a pixel is read, so subclass
        // state used there must be ready before the first getter call.
        this.redCache = new BidimensionalArrayCache(width, height, cachedValuesComeFromTwoByTwoSquares) {
            @Override
            protected int computeValue(int xInImage, int yInImage) {
                return computeRed(xInImage, yInImage);
            }
        };
        this.greenCache = new BidimensionalArrayCache(width, height, cachedValuesComeFromTwoByTwoSquares) {
            @Override
            protected int computeValue(int xInImage, int yInImage) {
                return computeGreen(xInImage, yInImage);
            }
        };
        this.blueCache = new BidimensionalArrayCache(width, height, cachedValuesComeFromTwoByTwoSquares) {
            @Override
            protected int computeValue(int xInImage, int yInImage) {
                return computeBlue(xInImage, yInImage);
            }
        };

        // Packed RGB has its own cache, so getRGB does not repeat the per-channel work once a
        // pixel is filled.
        rgbCache = new BidimensionalArrayCache(width, height, cachedValuesComeFromTwoByTwoSquares) {
            @Override
            protected int computeValue(int xInImage, int yInImage) {
                return computeRGB(xInImage, yInImage);
            }
        };
    }

    /**
     * Returns the wrapped image, which subclasses may have replaced by an inner source when
     * balancers are stacked.
     */
    public SOURCE_TYPE getSourceImage() {
        return source;
    }

    /**
     * Final so every read goes through the cache; subclasses change output only through
     * computeRGB.
     */
    @Override
    public final int getRGB(int x, int y) {
        return rgbCache.getValue(x, y);
    }

    @Override
    public final int getRed(int x, int y) {
        return redCache.getValue(x, y);
    }

    /**
     * Left non-final so raw balancers can route green2 lines to a separate cache.
     */
    @Override
    public int getGreen(int x, int y) {
        return greenCache.getValue(x, y);
    }

    @Override
    public final int getBlue(int x, int y) {
        return blueCache.getValue(x, y);
    }

    /**
     * Returns the computed RGB value in the balanced image at column x and line y.
     *
     * @param x
     * @param y
     * @return a RGB integer value, @see BufferedImage#getRGB(int x, int y)
     */
    protected abstract int computeRGB(int x, int y);

    /**
     * Returns the computed Green value in the balanced image at column x and line y.
     *
     * @param x
     * @param y
     * @return an integer between 0 and 255 respecting the interval [255:0]
     */
    protected abstract int computeGreen(int x, int y);

    /**
     * Returns the computed Blue value in the balanced image at column x and line y.
     *
     * @param x
     * @param y
     * @return an integer between 0 and 255 respecting the interval [255:0]
     */
    protected abstract int computeBlue(int x, int y);

    /**
     * Returns the computed Red value in the balanced image at column x and line y.
     *
     * @param x
     * @param y
     * @return an integer value between 0 and 255 respecting the interval [255:0]
     */
    protected abstract int computeRed(int x, int y);

    @Override
    public Map<PhotographicImage.Metadata, String> getMetadata() {
        return source.getMetadata();
    }

    @Override
    public boolean isMadeOf2x2UniformBlocs() {
        return source.isMadeOf2x2UniformBlocs();
    }

    /**
     * Balanced images expose values only per pixel; no flat array is kept.
     */
    @Override
    public int[] getValues() {
        throw new UnsupportedOperationException("RGB values are not available ");
    }
}
