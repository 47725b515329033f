package com.lorriria.ns.image;

import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.hints.ImageMetricsAreaHints;
import com.lorriria.ns.image.hints.ImageMetricsRasterHints;

import java.util.Map;

/**
 * Class used to store a List of the different metadata keys used by the android sdk for image file metadata.
 * <p>
 * The goal is to copy these metrics from the android metadata to a more common ImageMetrics container.
 */
public class ImageFileMetadataKeys {

    public static final String LENS_FOCAL_LENGTH = "LENS_FOCAL_LENGTH";

    public static final String LENS_APERTURE = "LENS_APERTURE";

    public static final String SENSOR_SENSITIVITY = "SENSOR_SENSITIVITY";

    public static final String SENSOR_EXPOSURE_TIME = "SENSOR_EXPOSURE_TIME";

    public static final String BAYER_PATTERN = "BAYER_PATTERN";

    public static final String BLUE_BLACK_LEVEL = "BLUE_BLACK_LEVEL";

    public static final String WHITE_LEVEL = "WHITE_LEVEL";

    public static final String GREEN_1_BLACK_LEVEL = "GREEN_1_BLACK_LEVEL";

    public static final String GREEN_2_BLACK_LEVEL = "GREEN_2_BLACK_LEVEL";

    public static final String RED_BLACK_LEVEL = "RED_BLACK_LEVEL";

    public static final String SYMBOL_ROI = "SYMBOL_ROI";

    public static final String IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER = "IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER";

    /**
     * Only SYMBOL_ROI and IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER are copied; the other keys are
     * ignored here. A missing key leaves the target metric untouched.
     */
    public static void copyAndroidSdkMetadataToImageMetrics(Map<String, String> imageFileMetadataFromCamSdk, ImageMetricsContainer imageMetricsTargetContainer) {
        if (imageFileMetadataFromCamSdk.containsKey(SYMBOL_ROI)) {
            // The string must be in the format IntRectangle.fromString accepts.
            imageMetricsTargetContainer.setImageMetric(ImageMetricsAreaHints.SYMBOL_ROI, IntRectangle.fromString(imageFileMetadataFromCamSdk.get(SYMBOL_ROI)));
        }

        if (imageFileMetadataFromCamSdk.containsKey(IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER)) {
            // Float.parseFloat throws NumberFormatException on a malformed value, and
            // NullPointerException if the key is mapped to null.
            imageMetricsTargetContainer.setImageMetric(ImageMetricsRasterHints.IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER, Float.parseFloat(imageFileMetadataFromCamSdk.get(IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER)));
        }
    }

}
