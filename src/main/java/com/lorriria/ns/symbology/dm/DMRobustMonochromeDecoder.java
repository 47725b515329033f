/*
 * Decodes a monochrome Data Matrix image through a fixed chain of wrapper decoders, built once in
 * the enum singleton's constructor. Each call first crops the image to its symbol region, runs the
 * chain on the crop, and adjusts the resulting report using the same cropper before returning it.
 */
package com.lorriria.ns.symbology.dm;

import com.lorriria.ns.decoding.BlurringMonochromeDecoder;
import com.lorriria.ns.decoding.CroppingMonochromeDecoder;
import com.lorriria.ns.decoding.DecodingImageTools;
import com.lorriria.ns.decoding.DecodingProgressiveListener;
import com.lorriria.ns.decoding.MonochromeDecoder2D;
import com.lorriria.ns.decoding.MultiMonochromeDecoder2D;
import com.lorriria.ns.decoding.ScalingMonochromeDecoder;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.filter.cropper.MonochromeCropper;
import com.lorriria.ns.reports.DecodingReport;

import java.util.Arrays;

public enum DMRobustMonochromeDecoder implements MonochromeDecoder2D {
    INSTANCE;

    private final MonochromeDecoder2D robustDecoder;

    private DMRobustMonochromeDecoder() {
        int minHamming = 0;
        int maxHamming = 3;
        // One blurring decoder around DmMonochromeDecoder, with hamming bounds 0 to 3, is shared
        // by all four cropping decoders below.
        BlurringMonochromeDecoder blurringDecoder = new BlurringMonochromeDecoder(DmMonochromeDecoder.INSTANCE, minHamming, maxHamming);
        MultiMonochromeDecoder2D multiDecoder = new MultiMonochromeDecoder2D(
                Arrays.<MonochromeDecoder2D>asList(
                        new CroppingMonochromeDecoder(blurringDecoder, 30),
                        new CroppingMonochromeDecoder(blurringDecoder, 50),
                        new CroppingMonochromeDecoder(blurringDecoder, 70),
                        new CroppingMonochromeDecoder(blurringDecoder, 100)));

        // The scaling decoder is the outermost layer and the only one decode calls directly.
        robustDecoder = new ScalingMonochromeDecoder(multiDecoder, 500);
    }

    @Override
    public DecodingReport decode(MonochromeImage image) {
        MonochromeCropper cropper = MonochromeCropper.getInstanceByPixels(DecodingImageTools.getSymbolRoi(image)).setSource(image);

        DecodingReport report = robustDecoder.decode(cropper);
        // The report was made on the cropped view, so it is adjusted together with that cropper
        // before it is returned.
        DecodingImageTools.adjustDecodingReportMadeOnCroppedImage(report, cropper);

        return report;
    }

    @Override
    public void setDecodingProgressListener(DecodingProgressiveListener listener) {
        robustDecoder.setDecodingProgressListener(listener);

    }
}
