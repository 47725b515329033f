package com.lorriria.ns.image;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is intended to store the metrics calculated on the image and are therefore invariant for the image
 * "anywhere" in the image processing pipeline In the case of a recropped image the ImageMetrics have to be recomputed
 */
public class ImageMetricsContainer {
    /**
     * Values are stored untyped; the key's type parameter is the only link between key and value.
     */
    private Map<ImageMetricKey<?>, Object> metrics = new HashMap<ImageMetricKey<?>, Object>();

    public static interface ImageMetricKey<VALUE_TYPE> {

    }

    /**
     * @param metricKey metricToBeStored
     * @param value     itsValue
     * @param <TYPE>    type of the imageMetric the value is supposed to be of the type expected by the key
     */
    public <TYPE> void setImageMetric(ImageMetricKey<TYPE> metricKey, TYPE value) {
        metrics.put(metricKey, value);
    }

    /**
     * @param metricKey type of the returneValue expected by this Key must be of the one that was used when setting the key
     * @return the value stored in the metrics for this key type (as defined when creating it.
     */
    @SuppressWarnings("unchecked")
    public <TYPE> TYPE getImageMetric(ImageMetricKey<TYPE> metricKey) {
        return (TYPE) metrics.get(metricKey);
    }

    public <TYPE> void removeImageMetric(ImageMetricKey<TYPE> metricToBeStored) {
        metrics.remove(metricToBeStored);
    }
}
