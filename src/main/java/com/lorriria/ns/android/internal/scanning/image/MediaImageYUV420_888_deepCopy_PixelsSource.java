/*
 * Wraps a YUV_420_888 android.media.Image as a pixel source that holds its own copies of the three
 * plane buffers. The parent receives the luma row stride and plane 1's row and pixel strides,
 * which serve both chroma planes. setImageMetrics then always records the symbol region. It adds
 * the pixel density and the alignment flag only when the delegate returns them.
 */
package com.lorriria.ns.android.internal.scanning.image;

import android.graphics.ImageFormat;
import android.media.Image;

import com.lorriria.ns.android.internal.scanning.scanner.SymbolRoiDelegate;
import com.lorriria.ns.image.hints.ImageMetricsAreaHints;
import com.lorriria.ns.image.hints.ImageMetricsBooleanHints;
import com.lorriria.ns.image.hints.ImageMetricsRasterHints;
import com.lorriria.ns.image.source.YUV420_888_PixelsSource;
import com.lorriria.ssavp.logger.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * An {@link YUV420_888_PixelsSource} built from an {@link Image} obtained through the frames received from SSAVP,
 * which clones its plane's {@link ByteBuffer}.
 * Use it only for analyzing an ROI statically and not keeping a reference to the source.
 *
 */

public class MediaImageYUV420_888_deepCopy_PixelsSource extends YUV420_888_PixelsSource {

    private static final String logTag = "MediaImageYUV420_888_deepCopy_PixelsSource";

    public MediaImageYUV420_888_deepCopy_PixelsSource(Image image, SymbolRoiDelegate roi) {
        super(image.getWidth(), image.getHeight(), image.getPlanes()[0].getRowStride(),
                image.getPlanes()[1].getRowStride(), image.getPlanes()[1].getPixelStride(), cloneBuffer(image.getPlanes()[0].getBuffer()),
                cloneBuffer(image.getPlanes()[1].getBuffer()),
                cloneBuffer(image.getPlanes()[2].getBuffer()));
        // The check can only run after the super call, so the planes have already been copied when
        // a wrong format is rejected.
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("YUV_420_888 image expect but got image format " + image.getFormat());
        }
        setImageMetrics(roi);
    }

    private static ByteBuffer cloneBuffer(ByteBuffer original) {
        final long start = System.currentTimeMillis();
        final ByteBuffer result;
        try {
            // The copy is sized by capacity, and rewinding first copies from index 0 up to the
            // original's limit. The second rewind leaves the original at position 0, and flip
            // makes the copy readable from 0 to the number of bytes copied.
            result = ByteBuffer.allocate(original.capacity());
            ((Buffer) original).rewind();//copy from the beginning
            result.put(original);
            ((Buffer) original).rewind();
            ((Buffer) result).flip();
        } finally {
            // Inside finally, so the copy time is logged even when the copy throws.
            Logger.v(logTag, "Cloned plane's ByteBuffer in " + (System.currentTimeMillis() - start) + "");
        }
        return result;
    }

    protected void setImageMetrics(SymbolRoiDelegate moduleMeterAndRoiDetector) {
        getImageMetrics().setImageMetric(ImageMetricsAreaHints.SYMBOL_ROI, moduleMeterAndRoiDetector.getSymbolRoi(getWidth(), getHeight()));
        Float pixelsPerMillimeter = moduleMeterAndRoiDetector.getImagePixelsPerMillimeters(getWidth(), getHeight());
        if (pixelsPerMillimeter != null) {
            getImageMetrics().setImageMetric(ImageMetricsRasterHints.IMAGE_PIXELS_PER_PHYSICAL_MILLIMETER, pixelsPerMillimeter);
        }
        Boolean isAlignedWithRoi = moduleMeterAndRoiDetector.isRoiAlignedWithSymbol();
        if (isAlignedWithRoi != null) {
            getImageMetrics().setImageMetric(ImageMetricsBooleanHints.SYMBOL_IS_ALIGNED_WITH_ROI, isAlignedWithRoi);
        }
    }

}
