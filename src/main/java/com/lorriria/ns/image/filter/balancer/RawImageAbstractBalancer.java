/*
 * Turns a raw Bayer-based image into 8-bit red, green and blue values, leaving the per-value
 * formula to subclasses through getBalancedValue. The constructor unwraps a balancer passed as
 * source, so balancers never stack, and then makes sure red, green1, green2 and blue metrics exist
 * in the source's metrics container. If any is missing it computes all four by sampling the image.
 * computeRed, computeGreen and computeBlue feed the source's raw value and the matching channel
 * metrics to getBalancedValue. The caches inherited from ImageBalancer call them lazily, and
 * green2 rows get a cache of their own.
 */
package com.lorriria.ns.image.filter.balancer;

import com.lorriria.ns.image.ImageChannelMetrics;
import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.RGBColor;
import com.lorriria.ns.image.RawBayerImage;
import com.lorriria.ns.image.caching.BidimensionalArrayCache;
import com.lorriria.ns.image.metrics.ImageChannelHistogram;
import com.lorriria.ns.image.source.RawBasedImage;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for balancing raw images.
 * It computes min, max, average and histogram of each raw channel (when missing from the image metrics)
 * and gives subclasses access to this data.
 */
public abstract class RawImageAbstractBalancer extends ImageBalancer<RawBasedImage> implements RawBasedImage {

    private final static Logger logger = LoggerFactory.getLogger(RawImageAbstractBalancer.class.getSimpleName());

    /**
     * Cache of the balanced green values on green2 lines
     */
    private final BidimensionalArrayCache green2Cache = new BidimensionalArrayCache(width, height, true) {
        @Override
        protected int computeValue(int xInImage, int yInImage) {
            return computeGreen(xInImage, yInImage);
        }
    };

    /**
     * Assigned only after the super constructor returns; the caches are lazy, so no compute method
     * reads these before they are set.
     */
    private ImageChannelMetrics redRawChannelMetrics;
    private ImageChannelMetrics green1RawChannelMetrics;
    private ImageChannelMetrics green2RawChannelMetrics;
    private ImageChannelMetrics blueRawChannelMetrics;

    RawImageAbstractBalancer(RawBasedImage source) {
        super(source.getWidth(), source.getHeight(), getBaseSource(source));

        ensureImageChannelsMetrics(source.getImageMetrics());
    }

    /**
     * Unwraps one level only. That is enough because every balancer's own source went through this
     * step when it was built, so it is never a balancer itself.
     */
    private static RawBasedImage getBaseSource(RawBasedImage source) {
        if (source instanceof RawImageAbstractBalancer) {
            return ((RawImageAbstractBalancer) source).getSourceImage();
        } else {
            return source;
        }
    }

    /**
     * Rows that isGreen1 reports go to the inherited green cache and all other rows to
     * green2Cache, so the two green row kinds are cached apart.
     */
    @Override
    public final int getGreen(int x, int y) {
        if (isGreen1(y)) {
            return super.getGreen(x, y);
        }
        return green2Cache.getValue(x, y);
    }

    @Override
    public RawBayerImage getRawBayerImage() {
        return source.getRawBayerImage();
    }

    @Override
    public RGBColor getBayerPatternColor(int x, int y) {
        return source.getBayerPatternColor(x, y);
    }

    @Override
    public boolean isGreen1(int y) {
        return source.isGreen1(y);
    }

    /**
     * Metrics already in the container are reused as they are; otherwise all four are recomputed
     * and stored there for later balancers on the same container.
     */
    private void ensureImageChannelsMetrics(ImageMetricsContainer imageMetrics) {
        if (imageRawChannelsMetricsMissing(imageMetrics)) {
            computeImageRawChannelsMetrics(imageMetrics);
        }

        redRawChannelMetrics = imageMetrics.getImageMetric(ImageChannel.RED_RAW_CHANNEL);
        green1RawChannelMetrics = imageMetrics.getImageMetric(ImageChannel.GREEN1_RAW_CHANNEL);
        green2RawChannelMetrics = imageMetrics.getImageMetric(ImageChannel.GREEN2_RAW_CHANNEL);
        blueRawChannelMetrics = imageMetrics.getImageMetric(ImageChannel.BLUE_RAW_CHANNEL);
    }

    private boolean imageRawChannelsMetricsMissing(ImageMetricsContainer imageMetrics) {
        return imageMetrics.getImageMetric(ImageChannel.RED_RAW_CHANNEL) == null
                || imageMetrics.getImageMetric(ImageChannel.GREEN1_RAW_CHANNEL) == null
                || imageMetrics.getImageMetric(ImageChannel.GREEN2_RAW_CHANNEL) == null
                || imageMetrics.getImageMetric(ImageChannel.BLUE_RAW_CHANNEL) == null;
    }

    /**
     * Each raw value indexes a 65536-entry histogram directly, so sampled values must lie in
     * 0..65535 or an ArrayIndexOutOfBoundsException is thrown.
     */
    private void computeImageRawChannelsMetrics(ImageMetricsContainer imageMetrics) {
        final long time = System.currentTimeMillis();

        // Histograms index raw values directly and cover the full 16-bit range 0..65535.
        int[] redHisto = new int[65536];
        Arrays.fill(redHisto, 0);

        int[] green12Histo = new int[65536];
        Arrays.fill(green12Histo, 0);

        int[] blueHisto = new int[65536];
        Arrays.fill(blueHisto, 0);

        LoggerFactory.getLogger(getClass().getSimpleName())
                .info("calculating min/max on =" + getSourceImage().getWidth() + " x " + getSourceImage().getHeight());

        // Sums are long, so a large image with high raw values fits in them.
        int redMin = Integer.MAX_VALUE, redMax = Integer.MIN_VALUE, redCount = 0; long redSum = 0;
        int green1Min = Integer.MAX_VALUE, green1Max = Integer.MIN_VALUE, green1Count = 0; long green1Sum = 0;
        int green2Min = Integer.MAX_VALUE, green2Max = Integer.MIN_VALUE, green2Count = 0; long green2Sum = 0;
        int blueMin = Integer.MAX_VALUE, blueMax = Integer.MIN_VALUE, blueCount = 0; long blueSum = 0;

        // Steps of 3 visit every third row and column. Because the step is odd, sampled rows and
        // columns alternate between even and odd, so every site of a 2×2 Bayer pattern is reached.
        for (int y = 0; y < getSourceImage().getHeight(); y += 3)
            for (int x = 0; x < getSourceImage().getWidth(); x += 3) {
                switch (getSourceImage().getBayerPatternColor(x, y)) {
                    case RED:
                        int red = getSourceImage().getRed(x, y);
                        redMin = Math.min(redMin, red);
                        redMax = Math.max(redMax, red);
                        redSum += red;
                        redCount++;

                        redHisto[red]++;
                        break;

                    case GREEN:
                        int green = getSourceImage().getGreen(x, y);
                        // Min, max, sum and count are kept apart for the two green row kinds,
                        // while both add to one shared histogram.
                        if (getSourceImage().isGreen1(y)) {
                            green1Min = Math.min(green1Min, green);
                            green1Max = Math.max(green1Max, green);
                            green1Sum += green;
                            green1Count++;
                        } else {
                            green2Min = Math.min(green2Min, green);
                            green2Max = Math.max(green2Max, green);
                            green2Sum += green;
                            green2Count++;
                        }
                        green12Histo[green]++;
                        break;
                    case BLUE:
                        int blue = getSourceImage().getBlue(x, y);
                        blueMin = Math.min(blueMin, blue);
                        blueMax = Math.max(blueMax, blue);
                        blueSum += blue;
                        blueCount++;

                        blueHisto[blue]++;

                        break;
                }
            }

        // If a channel got no sample, for instance in a very small image, its count is 0 and the
        // long division throws ArithmeticException.
        int redAvg = (int) (redSum / redCount);
        int green1Avg = (int) (green1Sum / green1Count);
        int green2Avg = (int) (green2Sum / green2Count);
        int blueAvg = (int) (blueSum / blueCount);
        final int whiteLevel = getRawBayerImage().getWhiteLevel();

        imageMetrics.setImageMetric(ImageChannel.RED_RAW_CHANNEL, new ImageChannelMetrics(redMin, redMax, redAvg, getRawBayerImage().getRedBlackLevel(), whiteLevel, new ImageChannelHistogram(redHisto, redCount)));

        // both green channels share one histogram
        ImageChannelHistogram hG12 = new ImageChannelHistogram(green12Histo, green1Count + green2Count);
        imageMetrics.setImageMetric(ImageChannel.GREEN1_RAW_CHANNEL, new ImageChannelMetrics(green1Min, green1Max, green1Avg, getRawBayerImage().getGreen1BlackLevel(), whiteLevel, hG12));
        imageMetrics.setImageMetric(ImageChannel.GREEN2_RAW_CHANNEL, new ImageChannelMetrics(green2Min, green2Max, green2Avg, getRawBayerImage().getGreen2BlackLevel(), whiteLevel, hG12));

        ImageChannelHistogram hB = new ImageChannelHistogram(blueHisto, blueCount);
        imageMetrics.setImageMetric(ImageChannel.BLUE_RAW_CHANNEL, new ImageChannelMetrics(blueMin, blueMax, blueAvg, getRawBayerImage().getBlueBlackLevel(), whiteLevel, hB));

        logger.info("maxRed=" + redMax + ", maxGreen1=" + green1Max + ", maxGreen2=" + green2Max + ", maxBlue=" + blueMax + ", white level=" + getRawBayerImage().getWhiteLevel());
        logger.info("minRed=" + redMin + ", minGreen1=" + green1Min + ", minGreen2=" + green2Min + ", minBlue=" + blueMin + ", blueBlack level=" + getRawBayerImage().getBlueBlackLevel());

        logger.info("RawImageAbstractBalancer Calculated min/max in " + (System.currentTimeMillis() - time));

    }

    /**
     * Called with a raw source value plus its channel key and metrics; the shown subclasses return
     * an 8-bit component.
     */
    protected abstract int getBalancedValue(int value, ImageChannel channel, ImageChannelMetrics metrics);

    enum ImageChannel implements ImageMetricsContainer.ImageMetricKey<ImageChannelMetrics> {
        RED_RAW_CHANNEL, GREEN1_RAW_CHANNEL, GREEN2_RAW_CHANNEL, BLUE_RAW_CHANNEL
    }

    protected ImageChannelMetrics getRedRawChannelMetrics() {
        return redRawChannelMetrics;
    }

    protected ImageChannelMetrics getGreen1RawChannelMetrics() {
        return green1RawChannelMetrics;
    }

    protected ImageChannelMetrics getGreen2RawChannelMetrics() {
        return green2RawChannelMetrics;
    }

    protected ImageChannelMetrics getBlueRawChannelMetrics() {
        return blueRawChannelMetrics;
    }

    /**
     * Reads red, green and blue through the cached getters, masks each to 8 bits and sets alpha to
     * 0xFF. Example: red 200, green 100 and blue 50 give 0xFFC86432.
     */
    @Override
    protected int computeRGB(int x, int y) {
        int red = getRed(x, y);
        int green = getGreen(x, y);

        return 0xFF << 24 | (red << 16 & 0x00FF0000) | (green << 8 & 0x0000FF00) | (getBlue(x, y) & 0x000000FF);
    }

    /**
     * Integer linear stretch with no clamping, so a value below min gives a negative result and
     * one above max gives more than 255. A zero range returns 0. Example: min 200, max 4000, value
     * 1150 gives 255·950/3800 = 63.
     */
    static int convertRawTo8Bits(int value, int maxValue, int minValue) {
        int range = maxValue - minValue;
        if (range != 0)
            return 255 * (value - minValue) / range;
        else
            return 0;
    }

    /**
     * Returns the red value in the balanced image at column x and line y.
     *
     * @param x
     * @param y
     * @return an integer between 0 and 255 respecting the interval [255:0]
     */
    protected int computeRed(int x, int y) {
        return getBalancedValue(getSourceImage().getRed(x, y), ImageChannel.RED_RAW_CHANNEL, redRawChannelMetrics);
    }

    /**
     * Returns the green value in the balanced image at column x and line y.
     *
     * @param x
     * @param y
     * @return an integer between 0 and 255 respecting the interval [255:0]
     */
    protected int computeGreen(int x, int y) {
        // The row decides whether green1 or green2 metrics apply, so the two green row kinds can
        // be balanced differently.
        if (getSourceImage().isGreen1(y)) {
            return getBalancedValue(getSourceImage().getGreen(x, y), ImageChannel.GREEN1_RAW_CHANNEL, green1RawChannelMetrics);
        } else {
            return getBalancedValue(getSourceImage().getGreen(x, y), ImageChannel.GREEN2_RAW_CHANNEL, green2RawChannelMetrics);
        }
    }

    /**
     * Returns the blue value in the balanced image at column x and line y.
     *
     * @param x
     * @param y
     * @return an integer between 0 and 255 respecting the interval [255:0]
     */
    protected int computeBlue(int x, int y) {
        return getBalancedValue(getSourceImage().getBlue(x, y), ImageChannel.BLUE_RAW_CHANNEL, blueRawChannelMetrics);
    }
}
