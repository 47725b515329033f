/*
 * Adapts a QuarkDecoder to the MonochromeDecoder2D interface. decode wraps the monochrome pixels
 * as an 8-bit SourceImage, runs the wrapped decoder on the whole image and maps its result into a
 * DecodingReport. The report carries a badRasterRatio diagnostic when the ratio check fails, or a
 * QuarkCode2D on success. decode returns null when the decoder throws or finds no code. Progress
 * listeners are not supported.
 */
package com.lorriria.ns.symbology.quark;

import com.lorriria.gs.gems.codec.image.ImageType;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderResult;
import com.lorriria.ns.decoding.DecodingProgressiveListener;
import com.lorriria.ns.decoding.MonochromeDecoder2D;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.reports.DecodingReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class QuarkDecoder2DForMonochromeImage implements MonochromeDecoder2D {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuarkDecoder2DForMonochromeImage.class.getName());

    private final QuarkDecoder quarkDecoder;

    QuarkDecoder2DForMonochromeImage(QuarkDecoder quarkDecoder) {
        this.quarkDecoder = quarkDecoder;
    }

    @Override
    public DecodingReport decode(MonochromeImage image) {
        LOGGER.debug("decode with monochrome image");
        int width = image.getWidth();
        int height = image.getHeight();

        SourceImage sourceImage = SourceImage.newImage(ImageType.BYTE_8, width, height, image.getPixels(), 10.0F);
        QuarkDecoderResult result;
        try {
            // The region from (0,0) with the image's width and height spans the full image.
            result = quarkDecoder.decode(sourceImage, 0, 0, width, height);
        } catch (Exception e) {
            LOGGER.error("Error in parameters sent for decoding " + e.getMessage());
            // Returning null here, as for an unsuccessful decode below, means callers get no
            // report at all.
            return null;
        }

        LOGGER.info("Decoded in " + result.getDecodingTime() + " ms ");
        DecodingReport report = new DecodingReport();
        report.setDecoderName(getClass().getSimpleName());

        // The ratio is checked before success, so an invalid ratio yields a diagnostic report even
        // if content was decoded.
        if (!result.isRasterRatioValid()) {
            report.addDiagnostic("badRasterRatio", "badRasterRatio");
            return report;
        }
        if (result.isSuccessfull()) {
            // The symbology version is left empty.
            report.setCode(new QuarkCode2D("", result.getCodeContentText(), result.getCodeContentBytes()));
            return report;
        }
        // The ratio is always valid at this point.
        LOGGER.info("quark decode has a DecodingReport NOT success - ratio: " + result.isRasterRatioValid());
        return null;
    }

    @Override
    public void setDecodingProgressListener(DecodingProgressiveListener listener) {
        // Only logs, and the listener is dropped.
        LOGGER.warn("setDecodingProgressListener not implemented for this (" + getClass().getSimpleName()
                + ") decoder, only for QuarkDecoder2DForRGBImage so far");
    }

}
