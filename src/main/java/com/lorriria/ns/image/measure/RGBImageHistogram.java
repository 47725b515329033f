/*
 * Builds per-channel 256-bin counts and an integer mean colour for an RGB image in one pass at
 * construction, then serves them raw, clamped or normalized to fractions of their total. The
 * normalized forms feed a mean-absolute-difference comparison with another instance, per channel
 * or averaged over the three. Two peak finders, one for raw counts and one for normalized
 * fractions, share a low-pass mean filter width but keep separate thresholds, and each setter
 * rebuilds both. Histograms and averages are fixed after construction; only the peak-finder
 * settings change.
 */
package com.lorriria.ns.image.measure;

import com.lorriria.common.math.linear.LinearFilter;
import com.lorriria.common.math.linear.PeakFinder;
import com.lorriria.common.math.linear.PeakFinder.PeakType;
import com.lorriria.common.math.linear.PeakFinder.Peaks;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.metrics.ImageChannelHistogram;

import java.util.Arrays;

public class RGBImageHistogram {

    /**
     * Index into histograms and averageRgb; the getters that return three values give them in this
     * red, green, blue order.
     */
    private static final int RED = 0;
    private static final int GREEN = 1;
    private static final int BLUE = 2;
    private static final int COLORS_NUMBER = 3;
    private static final int DEFAULT_PEAK_FINDER_FILTER_WIDTH = 25;
    private static final double DEFAULT_PEAK_FINDER_ABSOLUTE_THRESHOLD = 5;
    private static final double DEFAULT_PEAK_FINDER_NORMALIZED_THRESHOLD = 0.5;

    /**
     * Filled once by the constructor and never replaced, so every getter sees the same three
     * histograms, all built with the same pixel count.
     */
    private final ImageChannelHistogram[] histograms = new ImageChannelHistogram[COLORS_NUMBER];
    private final int[] averageRgb = new int[COLORS_NUMBER];
    /**
     * The current settings are kept here because both PeakFinder objects are rebuilt from these
     * three values whenever any one of them changes.
     */
    private int peakFinderFilterWidth = DEFAULT_PEAK_FINDER_FILTER_WIDTH;
    private double peakFinderAbsoluteThreshold = DEFAULT_PEAK_FINDER_ABSOLUTE_THRESHOLD;
    private double peakFinderNormalizedThreshold = DEFAULT_PEAK_FINDER_NORMALIZED_THRESHOLD;
    /**
     * Built straight from the default constants rather than through reinitPeakFinders, so these
     * initializers must stay in step with those defaults; any setter replaces both objects.
     */
    private PeakFinder peakFinderAbsolute = new PeakFinder(
            new LinearFilter(LinearFilter.getLowpassMeanFilterMask(DEFAULT_PEAK_FINDER_FILTER_WIDTH)))
            .threshold(DEFAULT_PEAK_FINDER_ABSOLUTE_THRESHOLD)
            .peakType(PeakType.MAX);
    private PeakFinder peakFinderNormalized = new PeakFinder(
            new LinearFilter(LinearFilter.getLowpassMeanFilterMask(DEFAULT_PEAK_FINDER_FILTER_WIDTH)))
            .threshold(DEFAULT_PEAK_FINDER_NORMALIZED_THRESHOLD)
            .peakType(PeakType.MAX);

    public RGBImageHistogram(RGBImage image) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        // Rejecting empty images keeps pixelsCount above zero, so the mean divisions below and the
        // later normalizations never divide by zero.
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("empty image");
        }

        // One bin per 8-bit value, indices 0 to 255.
        final int[] redHisto = new int[256];
        final int[] greenHisto = new int[256];
        final int[] blueHisto = new int[256];
        // Sums are long because width times height times 255 can pass the int range; a 10000 by
        // 10000 white image sums to 25,500,000,000.
        long redSum = 0;
        long greenSum = 0;
        long blueSum = 0;
        int pixelsCount = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the low 8 bits of each getter's value are kept, so the value is always a
                // valid bin index.
                final int r = image.getRed(x, y) & 0xFF;
                final int g = image.getGreen(x, y) & 0xFF;
                final int b = image.getBlue(x, y) & 0xFF;
                redHisto[r]++;
                greenHisto[g]++;
                blueHisto[b]++;
                ++pixelsCount;
                redSum += r;
                greenSum += g;
                blueSum += b;
            }
        }

        this.histograms[RED] = new ImageChannelHistogram(redHisto, pixelsCount);
        this.histograms[GREEN] = new ImageChannelHistogram(greenHisto, pixelsCount);
        this.histograms[BLUE] = new ImageChannelHistogram(blueHisto, pixelsCount);
        // Integer division truncates the mean; red values 10, 11 and 11 sum to 32 over 3 pixels
        // and give 10.
        this.averageRgb[RED] = (int) (redSum / pixelsCount);
        this.averageRgb[GREEN] = (int) (greenSum / pixelsCount);
        this.averageRgb[BLUE] = (int) (blueSum / pixelsCount);
    }

    public RGBImageHistogram setPeakFinderFilterWidth(int width) {
        // Widths below 1 are raised to 1, so 0 or -4 become 1; the new width then applies to both
        // finders.
        peakFinderFilterWidth = Math.max(width, 1);
        reinitPeakFinders();
        return this;
    }

    public RGBImageHistogram setPeakFinderAbsoluteTreshold(double threshold) {
        // Thresholds below 1 are raised to 1, so 0.3 becomes 1; the normalized threshold is
        // untouched, but both finders are rebuilt.
        peakFinderAbsoluteThreshold = Math.max(threshold, 1);
        reinitPeakFinders();
        return this;
    }

    public RGBImageHistogram setPeakFinderNormalizedTreshold(double threshold) {
        // The value is used as given, since normalized histogram bins never exceed 1.0.
        peakFinderNormalizedThreshold = threshold;
        reinitPeakFinders();
        return this;
    }

    public int getPeakFinderFilterWidth() {
        return peakFinderFilterWidth;
    }

    public double getPeakFinderAbsoluteTreshold() {
        return peakFinderAbsoluteThreshold;
    }

    public double getPeakFinderNormalizedTreshold() {
        return peakFinderNormalizedThreshold;
    }

    /**
     * Returns the stored histogram object, whose getHisto hands out the counting array itself
     * rather than a copy.
     */
    public ImageChannelHistogram getRedHistogram() {
        return histograms[RED];
    }

    public ImageChannelHistogram getGreenHistogram() {
        return histograms[GREEN];
    }

    public ImageChannelHistogram getBlueHistogram() {
        return histograms[BLUE];
    }

    public int getPixelsNumber() {
        // All three channel histograms were built with the same pixelsCount, so reading it from
        // red gives width times height.
        return histograms[RED].getPixelsCount();
    }

    public int[] getAverageRgb() {
        // Returns a copy, so callers cannot alter the stored means.
        return Arrays.copyOf(averageRgb, averageRgb.length);
    }

    public int[] getRedHistogramValues() {
        // Goes through positiveHistogramOf to hand out a fresh array, so changes to the result
        // never reach the stored counts.
        return positiveHistogramOf(histograms[RED].getHisto());
    }

    public int[] getGreenHistogramValues() {
        return positiveHistogramOf(histograms[GREEN].getHisto());
    }

    public int[] getBlueHistogramValues() {
        return positiveHistogramOf(histograms[BLUE].getHisto());
    }

    public int[][] getRGBHistogramValues() {
        return new int[][] { getRedHistogramValues(), getGreenHistogramValues(), getBlueHistogramValues() };
    }

    public double[] getNormalizedRedHistogramValues() {
        // Each bin becomes its count divided by the channel's total, so the 256 values sum to 1 up
        // to rounding.
        return normalizedHistogramOf(histograms[RED].getHisto());
    }

    public double[] getNormalizedGreenHistogramValues() {
        return normalizedHistogramOf(histograms[GREEN].getHisto());
    }

    public double[] getNormalizedBlueHistogramValues() {
        return normalizedHistogramOf(histograms[BLUE].getHisto());
    }

    public double[][] getNormalizedRGBHistogramValues() {
        return new double[][] { getNormalizedRedHistogramValues(), getNormalizedGreenHistogramValues(),
                getNormalizedBlueHistogramValues() };
    }

    /**
     * Sums absolute per-bin differences, so positive and negative bins do not cancel. Both
     * histograms must have the same bin count as this one.
     */
    public double getNormalizedRedHistogramDifference(RGBImageHistogram histogram) {
        // Dividing the sum by the bin count makes this a mean absolute difference per bin; bins
        // {0.5, 0.5} against {1, 0} give (0.5 + 0.5) / 2 = 0.5.
        final double[] values = getNormalizedRedHistogramValues();
        final double[] otherValues = histogram.getNormalizedRedHistogramValues();
        double totalDifference = 0;
        for (int i = 0; i < values.length; i++) {
            totalDifference += Math.abs(values[i] - otherValues[i]);
        }
        return totalDifference / values.length;
    }

    public double getNormalizedGreenHistogramDifference(RGBImageHistogram histogram) {
        // Same computation as the red version, applied to the green bins.
        final double[] values = getNormalizedGreenHistogramValues();
        final double[] otherValues = histogram.getNormalizedGreenHistogramValues();
        double totalDifference = 0;
        for (int i = 0; i < values.length; i++) {
            totalDifference += Math.abs(values[i] - otherValues[i]);
        }
        return totalDifference / values.length;
    }

    public double getNormalizedBlueHistogramDifference(RGBImageHistogram histogram) {
        // Same computation as the red version, applied to the blue bins.
        final double[] values = getNormalizedBlueHistogramValues();
        final double[] otherValues = histogram.getNormalizedBlueHistogramValues();
        double totalDifference = 0;
        for (int i = 0; i < values.length; i++) {
            totalDifference += Math.abs(values[i] - otherValues[i]);
        }
        return totalDifference / values.length;
    }

    /**
     * Plain mean of the three per-channel absolute differences.
     */
    public double getNormalizedRGBHistogramDifference(RGBImageHistogram histogram) {
        // Channel differences of 0.01, 0.02 and 0.03 give 0.02.
        return (getNormalizedRedHistogramDifference(histogram) +
                getNormalizedGreenHistogramDifference(histogram) +
                getNormalizedBlueHistogramDifference(histogram)) / COLORS_NUMBER;
    }

    public Peaks getRedPeaks() {
        // Uses the finder built with the absolute threshold on raw bin counts; the field is read
        // at call time, so the latest setter applies.
        return peakFinderAbsolute.findPeaks(getRedHistogram().getHisto());
    }

    public Peaks getGreenPeaks() {
        return peakFinderAbsolute.findPeaks(getGreenHistogram().getHisto());
    }

    public Peaks getBluePeaks() {
        return peakFinderAbsolute.findPeaks(getBlueHistogram().getHisto());
    }

    public Peaks[] getRGBPeaks() {
        return new Peaks[] { getRedPeaks(), getGreenPeaks(), getBluePeaks() };
    }

    public Peaks getNormalizedRedPeaks() {
        // Normalizes first, so the finder gets fractions of the pixel total, which is the scale
        // the normalized threshold is compared against.
        return peakFinderNormalized.findPeaks(normalizedHistogramOf(histograms[RED].getHisto()));
    }

    public Peaks getNormalizedGreenPeaks() {
        return peakFinderNormalized.findPeaks(normalizedHistogramOf(histograms[GREEN].getHisto()));
    }

    public Peaks getNormalizedBluePeaks() {
        return peakFinderNormalized.findPeaks(normalizedHistogramOf(histograms[BLUE].getHisto()));
    }

    public Peaks[] getNormalizedRGBPeaks() {
        return new Peaks[] { getNormalizedRedPeaks(), getNormalizedGreenPeaks(), getNormalizedBluePeaks() };
    }

    /**
     * Both finders are replaced together because they share the filter width; each gets a new mean
     * filter mask of that width and keeps its own threshold and the MAX peak type.
     */
    private void reinitPeakFinders() {
        peakFinderAbsolute = new PeakFinder(
                new LinearFilter(LinearFilter.getLowpassMeanFilterMask(peakFinderFilterWidth)))
                        .threshold(peakFinderAbsoluteThreshold)
                        .peakType(PeakType.MAX);
        peakFinderNormalized = new PeakFinder(
                new LinearFilter(LinearFilter.getLowpassMeanFilterMask(peakFinderFilterWidth)))
                        .threshold(peakFinderNormalizedThreshold)
                        .peakType(PeakType.MAX);
    }

    private static int[] positiveHistogramOf(int[] histo) {
        // Copies into a new array and raises any negative count to 0; counts from the constructor
        // are never negative, so here the copy equals the input.
        final int[] result = new int[histo.length];
        for (int i = 0; i < histo.length; i++) {
            int v = histo[i];
            if (v <= 0) {
                v = 0;
            }
            result[i] = v;
        }
        return result;
    }

    private static double[] normalizedHistogramOf(int[] histo, long totalFor100Percent) {
        // A total below 1 means none was given, and the total is recomputed from the clamped bins;
        // {2, -1, 6} gives total 8 and result {0.25, 0, 0.75}.
        long total = totalFor100Percent;
        if (total < 1) {
            total = 0;
            for (int v : histo) {
                if (v <= 0) {
                    v = 0;
                }
                total += v;
            }
        }
        final double[] result = new double[histo.length];
        for (int i = 0; i < histo.length; i++) {
            int v = histo[i];
            if (v <= 0) {
                v = 0;
            }
            // Casting to double before dividing keeps the fraction instead of truncating it to 0.
            result[i] = (double) v / total;
        }
        return result;
    }

    private static double[] normalizedHistogramOf(int[] histo) {
        // Passing -1 forces the total to be recomputed from the bins; for histograms of this class
        // that equals pixelsCount.
        return normalizedHistogramOf(histo, -1l);
    }
}
