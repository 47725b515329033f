/*
 * Helpers shared by decoders: finding the region to search, and mapping results from a cropped
 * image back to the full image.
 */
package com.lorriria.ns.decoding;

import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.Image;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.filter.cropper.Cropper;
import com.lorriria.ns.image.hints.ImageMetricsAreaHints;
import com.lorriria.ns.reports.DecodingReport;

public class DecodingImageTools {

    /**
     * Falls back to a rectangle covering the whole image when no symbol region hint is stored.
     */
    public static IntRectangle getSymbolRoi(Image image) {
        IntRectangle roi = image.getImageMetrics().getImageMetric(ImageMetricsAreaHints.SYMBOL_ROI);
        if (roi == null) {
            return new IntRectangle(0, 0, image.getWidth(), image.getHeight());
        } else {
            return roi;
        }
    }

    /**
     * croppedImage must be a Cropper, or the cast fails. After a successful decode, the points are
     * shifted by the crop offset and the decoded image is replaced by a masked image built from
     * the crop, keeping the channel name.
     */
    public static void adjustDecodingReportMadeOnCroppedImage(DecodingReport report, MonochromeImage croppedImage) {
        if (report != null && report.getCode() != null) {
            final Cropper.CroppedImageMask mask = ((Cropper)croppedImage).getCroppedImageMask();
            CroppingMonochromeDecoder.adjustPointsByOffset(report, mask.getCropOffsetX(), mask.getCropOffsetY());
            report.setDecodedMonochromeImage(mask.makeMaskedImage(croppedImage), report.getDecodedChannelName());
        }
    }
}
