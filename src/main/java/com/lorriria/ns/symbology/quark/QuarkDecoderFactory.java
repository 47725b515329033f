package com.lorriria.ns.symbology.quark;

import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoder;
import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderParams;
import com.lorriria.gs.gems.codec.quark.decoding.phone.FilterSet;
import com.lorriria.ns.decoding.MonochromeDecoder2D;
import com.lorriria.ns.decoding.RGBDecoder2D;
import com.lorriria.ns.validation.DecodingConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Quark decoder factory
 *
 */
public enum QuarkDecoderFactory {

    INSTANCE;

    private static final Logger logger = LoggerFactory.getLogger("QuarkDecoderFactory"); //$NON-NLS-1$

    /** Make a Quark decoder for labels (QC)
     *
     * @param minRaster minimum quark raster
     * @param maxRaster maximum quark raster
     * @param isNegative true if the symbol is negative, false otherwise
     * @param minDetectionLevel minimum detection level
     * @return the quark decoder
     */
    public MonochromeDecoder2D makeQuarkDecoderForQcLabel(float minRaster, float maxRaster,
            boolean isNegative, int minDetectionLevel) throws Exception {
        // No minDetectionLevel is set for caps, so the params default applies.
        QuarkDecoderParams params = new QuarkDecoderParams();
        params.setMinRaster(minRaster);
        params.setMaxRaster(maxRaster);
        params.setMinDetectionLevel(minDetectionLevel);
        params.setNegative(isNegative);
        return new QuarkDecoder2DForMonochromeImage(QuarkDecoder.createQcLabelDecoder(params));
    }

    /** Make a Quark decoder for capsules (QC)
     *
     * @param minRaster minimum quark raster
     * @param maxRaster maximum quark raster
     * @param isNegative true if the symbol is negative, false otherwise
     * @return the quark decoder
     */
    public MonochromeDecoder2D makeQuarkDecoderForQcCap(float minRaster, float maxRaster,
            boolean isNegative) throws Exception {
        QuarkDecoderParams params = new QuarkDecoderParams();
        params.setMinRaster(minRaster);
        params.setMaxRaster(maxRaster);
        params.setNegative(isNegative);
        return new QuarkDecoder2DForMonochromeImage(QuarkDecoder.createQcCapsDecoder(params));
    }

    /**
     * Make a Quark decoder for images taken from a phone camera
     *
     * @param decodingConfig a decodingConfig
     * @param filterSet The filterset to use with Quark
     * @return the quark decoder
     */
    public RGBDecoder2D makeQuarkDecoderForPhone(DecodingConfig decodingConfig, FilterSet filterSet) {
        try {
            logger.info("[measuring-time]: before new QuarkDecoder2D"); //$NON-NLS-1$
            // Construction can fail, for example when the default filter set resource cannot be
            // read. The error is logged and null is returned, so callers must check for null.
            return new QuarkDecoder2DForRGBImage(decodingConfig, filterSet);
        } catch (Exception e) {
            logger.error("Failed creating decoder", e); //$NON-NLS-1$
        } finally {
            // The finally block logs this on both success and failure, so the two log lines
            // bracket the construction time.
            logger.info("[measuring-time]: after new QuarkDecoder2D"); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Make a Quark decoder for images taken from a phone camera
     *
     * @return the quark decoder
     */
    public  RGBDecoder2D makeQuarkDecoderForPhone(DecodingConfig decodingConfig) {
        // Passing null makes the decoder load and reuse the default filter set from the classpath.
        return makeQuarkDecoderForPhone(decodingConfig, null);
    }
}
