/*
 * Immutable holder of one channel's statistics: its extremes, average, black and white levels and
 * histogram, all set once in the constructor.
 */
package com.lorriria.ns.image;

import com.lorriria.ns.image.metrics.ImageChannelHistogram;

public class ImageChannelMetrics {
    private final int minValue;
    private final int maxValue;
    private final int avgValue;
    private final int blackLevel;
    private final int whiteLevel;
    private final ImageChannelHistogram histo;

    public ImageChannelMetrics(int minValue, int maxValue, int avgValue, int blackLevel, int whiteLevel, ImageChannelHistogram histo) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.avgValue = avgValue;
        this.blackLevel = blackLevel;
        this.whiteLevel = whiteLevel;
        this.histo = histo;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getAvgValue() {
        return avgValue;
    }

    /**
     * Derived on each call rather than stored; for values spanning 12 to 4000 the range is 3988.
     */
    public int getRange() {
        return maxValue - minValue;
    }

    public int getBlackLevel() {
        return blackLevel;
    }

    public int getWhiteLevel() {
        return whiteLevel;
    }

    public ImageChannelHistogram getHisto() {
        return histo;
    }

}
