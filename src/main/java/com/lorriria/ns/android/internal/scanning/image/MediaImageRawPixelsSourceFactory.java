/*
 * Builds a raw-pixel RGB source from a camera frame. The image's crop rectangle is passed through
 * makeEvenRectangle and used to wrap the frame in a RawFrameAdapter. The linear-demosaicing or the
 * naive factory then creates the source. Finally, the symbol region from the SymbolRoiDelegate,
 * sized to the new source, is stored as the SYMBOL_ROI image metric.
 */
package com.lorriria.ns.android.internal.scanning.image;

import android.graphics.Rect;

import com.lorriria.gssd.ssavp.scanner2.internal.ImageToFrameAdapter;
import com.lorriria.ns.android.internal.scanning.scanner.SymbolRoiDelegate;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.hints.ImageMetricsAreaHints;
import com.lorriria.ns.image.source.RawImageRGBPixelsSource;
import com.lorriria.ns.image.source.RawImageRGBPixelsSourceFactory;

/**
 * Creates {@link RawImageRGBPixelsSource} based on a SSAVP's {@link ImageToFrameAdapter}, and on an alignment zone to be applied.
 */
public class MediaImageRawPixelsSourceFactory {

    private static IntRectangle toIntRectangle(ImageToFrameAdapter adapter) {
        Rect r = adapter.getImage().getCropRect();
        return new IntRectangle(r.left, r.top, r.width(), r.height());
    }

    public static RawImageRGBPixelsSource makeRawImageRGBPixelsSource(ImageToFrameAdapter frame, SymbolRoiDelegate roiDelegate, boolean hasLinearDemosaicing) {
        final RawImageRGBPixelsSource result;
        if (hasLinearDemosaicing) {
            result = RawImageRGBPixelsSourceFactory.LINEAR_DEMOSAICING.makeRawImageRGBPixelsSource(new RawFrameAdapter(frame, toIntRectangle(frame).makeEvenRectangle()));
        } else {
            result = RawImageRGBPixelsSourceFactory.NAIVE.makeRawImageRGBPixelsSource(new RawFrameAdapter(frame, toIntRectangle(frame).makeEvenRectangle()));
        }
        // The ROI is requested only after the source exists, because it is sized from the source's
        // own width and height; it too passes through makeEvenRectangle.
        result.getImageMetrics().setImageMetric(ImageMetricsAreaHints.SYMBOL_ROI, roiDelegate.getSymbolRoi(result.getWidth(), result.getHeight()).makeEvenRectangle());
        return result;
    }
}
