/*
 * Scales each raw channel so that the level with the brightest 1% of the channel's sampled pixels
 * at or above it maps to 255. Those levels are computed once in the constructor from the channel
 * histograms and kept per channel key.
 */
package com.lorriria.ns.image.filter.balancer;

import com.lorriria.ns.image.ImageChannelMetrics;
import com.lorriria.ns.image.metrics.ImageChannelHistogram;
import com.lorriria.ns.image.source.RawBasedImage;

import java.util.EnumMap;

public class RawImageFilterHighBalancer8 extends RawImageAbstractBalancer {

    protected EnumMap<ImageChannel, Integer> normalizationMaxForChannel = new EnumMap<RawImageAbstractBalancer.ImageChannel, Integer>(ImageChannel.class);

    private final int percent = 1;

    /**
     * Normalizes each channel to the value above which the top {@code percent} of its pixels lie.
     *
     * @param source
     */
    public RawImageFilterHighBalancer8(RawBasedImage source) {
        super(source);

        // Green uses the green1 histogram, which is the one shared with green2, so both green
        // channels get the same scale.
        int redMax = determineHighPercentInHistogram(percent, getRedRawChannelMetrics().getHisto());
        int greenMax = determineHighPercentInHistogram(percent, getGreen1RawChannelMetrics().getHisto());

        int blueMax = determineHighPercentInHistogram(percent, getBlueRawChannelMetrics().getHisto());

        normalizationMaxForChannel.put(RawImageAbstractBalancer.ImageChannel.RED_RAW_CHANNEL, redMax);
        normalizationMaxForChannel.put(RawImageAbstractBalancer.ImageChannel.GREEN1_RAW_CHANNEL, greenMax);
        normalizationMaxForChannel.put(RawImageAbstractBalancer.ImageChannel.GREEN2_RAW_CHANNEL, greenMax);
        normalizationMaxForChannel.put(RawImageAbstractBalancer.ImageChannel.BLUE_RAW_CHANNEL, blueMax);
    }

    /**
     * Walks bins down from the top, summing counts until count·percent/100 is reached, and returns
     * that index or at least 1. Example: 10000 samples at 1% stop once 100 are summed. Fewer than
     * 100 samples give a target of 0, so the top index is returned.
     */
    private int determineHighPercentInHistogram(int percent, ImageChannelHistogram hist) {
        int totalPixels = (hist.getPixelsCount() * percent) / 100;
        int sum = 0, i = hist.getHisto().length - 1;
        for (; i > 0; i--) {
            sum += hist.getHisto()[i];
            if (sum >= totalPixels) {
                break;
            }
        }
        return Math.max(1, i);
    }

    /**
     * Scales by 255 over the channel level and caps at 255; the metrics argument is not used.
     * Example: value 1900 with level 3800 gives 127.
     */
    protected int getBalancedValue(int value, ImageChannel channel, ImageChannelMetrics metrics) {
        return Math.min(255, (value * 255) / normalizationMaxForChannel.get(channel));
    }

}
