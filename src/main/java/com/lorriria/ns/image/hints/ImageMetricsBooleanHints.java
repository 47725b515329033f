/*
 * Metric keys for Boolean flags about symbol alignment and raw-image demosaicing.
 */
package com.lorriria.ns.image.hints;

import com.lorriria.ns.image.ImageMetricsContainer;

public enum ImageMetricsBooleanHints implements ImageMetricsContainer.ImageMetricKey<Boolean> {

    SYMBOL_IS_ALIGNED_WITH_ROI,
    RAW_IMAGE_WITH_LINEAR_DEMOSAICING
}
