package com.lorriria.ns.image;

/**
 * Common interface for all images
 */
public interface Image {

    /**
     * Size in pixels; isInside is expected to check coordinates against these bounds.
     */
    int getWidth();

    int getHeight();

    ImageMetricsContainer getImageMetrics();

    boolean isInside(int x, int y);

    boolean isMadeOf2x2UniformBlocs();
}
