/*
 * Metric key for a Float count of image pixels per physical millimeter.
 */
package com.lorriria.ns.image.hints;

import com.lorriria.ns.image.ImageMetricsContainer;

public enum ImageMetricsRasterHints implements ImageMetricsContainer.ImageMetricKey<Float> {
	
    IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER
}
