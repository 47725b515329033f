/*
 * Metric key holding a symbol's region of interest as an integer rectangle.
 */
package com.lorriria.ns.image.hints;

import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.ImageMetricsContainer;

public enum ImageMetricsAreaHints implements ImageMetricsContainer.ImageMetricKey<IntRectangle> {

    SYMBOL_ROI
}
