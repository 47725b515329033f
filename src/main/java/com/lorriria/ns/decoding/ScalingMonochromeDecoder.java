/*
 * Shrinks the image by a whole-number factor so that its longer side comes close to maxSide, then
 * decodes the smaller image. The reported sampling points and module size are then scaled back up
 * to the original image's coordinates.
 */
package com.lorriria.ns.decoding;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.source.MonochromePixelsSource;
import com.lorriria.ns.image.transform.Downscaler;
import com.lorriria.ns.reports.DecodingReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public final class ScalingMonochromeDecoder implements MonochromeDecoder2D {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScalingMonochromeDecoder.class.getName());

    private final MonochromeDecoder2D decoder;
    private final int maxSide;

    public ScalingMonochromeDecoder(MonochromeDecoder2D decoder, int maxSide) {
        this.decoder = decoder;
        this.maxSide = maxSide;
    }

    @Override
    public DecodingReport decode(MonochromeImage image) {
        LOGGER.info("Trying decode " + image.getWidth() + "x" + image.getHeight() + " with scaling to " + maxSide);
        long start = System.currentTimeMillis();
        // Integer division picks the factor, which never drops below 1; maxSide must be positive.
        // For example, 3000x2000 with maxSide 1000 gives a factor of 3, while 1900x1000 gives 1,
        // so no shrinking happens.
        int scaleFactor = Math.max(Math.max(image.getWidth(), image.getHeight()) / maxSide, 1);

        MonochromePixelsSource downscaledImage = Downscaler.downscaled(image, scaleFactor);
        LOGGER.info("Decoding - Downscaled to: " + downscaledImage.getWidth() + "x" + downscaledImage.getHeight() + " in " + (System.currentTimeMillis() - start));

        DecodingReport report = decoder.decode(downscaledImage);

        if (report != null && report.getCode() != null) {
            adjustSizingParameters(report, scaleFactor);
        }

        return report;
    }

    /**
     * Multiplies the interleaved x,y pairs in place, and the module size, by the same factor. For
     * example, point (100, 40) at factor 3 becomes (300, 120).
     */
    private void adjustSizingParameters(DecodingReport decodingReport, int scaleFactor) {
        float[] raw = decodingReport.getLinearSamplingCoordinates();

        int numberOfPoints = raw.length / 2;

        for (int i = 0; i < numberOfPoints; ++i) {
            raw[i * 2] *= scaleFactor;
            raw[i * 2 + 1] *= scaleFactor;
        }

        decodingReport.setLinearSamplingCoordinates(raw);
        decodingReport.setModuleSize(decodingReport.getModuleSize() * scaleFactor);
    }

    @Override
    public void setDecodingProgressListener(DecodingProgressiveListener listener) {
        decoder.setDecodingProgressListener(listener);
    }
}
