/*
 * Decodes only a centred crop of the input, then shifts the reported sampling points back into the
 * full image's coordinates. The cropper is built once from the percentage and reused on every
 * call. Each call gives it a new source image.
 */
package com.lorriria.ns.decoding;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.filter.cropper.MonochromeCropper;
import com.lorriria.ns.reports.DecodingReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CroppingMonochromeDecoder implements MonochromeDecoder2D {

    private static final Logger LOGGER = LoggerFactory.getLogger(CroppingMonochromeDecoder.class.getName());

    private final MonochromeDecoder2D decoder;
    private final MonochromeCropper cropper;
    private final int percentOfFullSize;

    public CroppingMonochromeDecoder(MonochromeDecoder2D decoder, int percentOfFullSize) {
        this.decoder = decoder;
        // The percentage becomes a ratio, so 60 gives 0.6 of the full size.
        this.cropper = MonochromeCropper.getInstanceByCenteredCropSizeRatio(percentOfFullSize / 100.0f);
        this.percentOfFullSize = percentOfFullSize;
    }

    @Override
    public DecodingReport decode(MonochromeImage image) {
        // The offsets read after decoding come from this same cropper, so they match the crop made
        // here.
        MonochromeImage croppedImage = cropper.setSource(image);

        LOGGER.debug("Decoding - Centered cropping by " + percentOfFullSize + "%, size: " + croppedImage.getWidth() + "x" + croppedImage.getHeight());

        DecodingReport report = decoder.decode(croppedImage);

        // Points are shifted only when a code was decoded; other reports are returned unchanged.
        if (report != null && report.getCode() != null) {
            adjustPointsByOffset(report, cropper.getCropOffsetX(), cropper.getCropOffsetY());
        }

        return report;
    }

    /**
     * Treats the coordinates as interleaved x,y pairs and adds the offsets in place; an odd
     * trailing value is left untouched. For example, offset (100, 50) moves point (10, 20) to
     * (110, 70).
     */
    public static void adjustPointsByOffset(DecodingReport decodingReport, int horizontalOffset, int verticalOffset) {
        float[] raw = decodingReport.getLinearSamplingCoordinates();

        int numberOfPoints = raw.length / 2;

        for (int i = 0; i < numberOfPoints; ++i) {
            raw[i * 2] += horizontalOffset;
            raw[i * 2 + 1] += verticalOffset;
        }

        decodingReport.setLinearSamplingCoordinates(raw);
    }

    @Override
    public void setDecodingProgressListener(DecodingProgressiveListener listener) {
        decoder.setDecodingProgressListener(listener);
    }
}
