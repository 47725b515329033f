/*
 * Pairs one channel's bin counts with their pixel count; getHisto returns the very array passed
 * in, not a copy.
 */
package com.lorriria.ns.image.metrics;

public class ImageChannelHistogram {

    private final int[] histo;

    private final int pixelsCount;

    public ImageChannelHistogram(int[] histo, int pixelsCount) {
        this.histo = histo;
        this.pixelsCount = pixelsCount;
    }

    public int[] getHisto() {
        return histo;
    }

    public int getPixelsCount() {
        return pixelsCount;
    }
}
