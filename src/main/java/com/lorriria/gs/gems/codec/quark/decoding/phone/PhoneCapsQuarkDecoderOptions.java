/*
 * Holds a snapshot of decoder tuning values. The constructor copies each setting out of a
 * QuarkDecodingConfig, so later changes to that config object are not seen here. Only the
 * per-image timeout can change afterwards. The single-argument constructor uses a
 * default-constructed QuarkDecodingConfig.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderParams;
import com.lorriria.ns.validation.QuarkDecodingConfig;

public class PhoneCapsQuarkDecoderOptions {

    private final QuarkDecoderParams quarkDecoderParameters;
    
    /**
     * When true, each y raster equals its x raster and the other y settings are not used.
     */
    private final boolean yRasterEqualsXRaster;

    /**
     * Number of y steps from the x raster to each end of its y window.
     */
    private final float yRasterStepsNrBAroundXRaster;
    
    /**
     * Half-width of the y window as a fraction of the x raster; e.g. 0.1 at x 3.0 gives a window
     * from 2.7 to 3.3.
     */
    private final float yRasterPlusMinusPropOfXRaster;
    
    /**
     * Selects multiplying by xRasterIncFactor instead of fixed steps across the raster range.
     */
    private final boolean xRasterIncIsRelative;
    
    /**
     * Number of equal steps the raster range is cut into when x stepping is not relative.
     */
    private final float xRasterIncAbsoluteStepsNr;
    
    private final float xRasterIncFactor;
    
    /**
     * When true, and y does not equal x, y sweeps the whole raster range by yRasterIncFactor and
     * ignores x.
     */
    private final boolean yRasterIncIsRelative;
    
    private final float yRasterIncFactor;
    
    private final float angleStep;
    
    /**
     * An attempt is decoded only if its atom map's maximum histogram value is strictly above this
     * value.
     */
    private final int histoLimitToTryDecoding;
    
    private final int threadsNr;

    /**
     * Not final, because it is the only setting that can change after construction.
     */
    private long imageTimeoutInMs;

    public PhoneCapsQuarkDecoderOptions(QuarkDecodingConfig qdc, QuarkDecoderParams quarkDecoderParameters) {
        this.quarkDecoderParameters = quarkDecoderParameters;

        this.yRasterEqualsXRaster = qdc.isyRasterEqualToXRaster();
        this.yRasterStepsNrBAroundXRaster = qdc.getyRasterStepsNrAroundXRaster();
        this.yRasterPlusMinusPropOfXRaster = qdc.getyRasterPlusMinusPropOfXRaster();
        this.xRasterIncIsRelative = qdc.isxRasterIncRelative();
        this.xRasterIncAbsoluteStepsNr = qdc.getxRasterIncAbsoluteStepsNr();
        this.xRasterIncFactor = qdc.getxRasterIncFactor();
        this.yRasterIncIsRelative = qdc.isyRasterIncRelative();
        this.yRasterIncFactor = qdc.getyRasterIncFactor();
        this.angleStep = qdc.getAngleStep();
        this.histoLimitToTryDecoding = qdc.getHistoLimitToTryDecoding();
        this.threadsNr = qdc.getThreadsNr();
        this.imageTimeoutInMs = qdc.getImageTimeoutInMs();
    }
    public PhoneCapsQuarkDecoderOptions(final QuarkDecoderParams quarkDecoderParameters) {
        this(new QuarkDecodingConfig(), quarkDecoderParameters);
    }

    public boolean isyRasterEqualToXRaster() {
        return yRasterEqualsXRaster;
    }

    public float getxRasterIncFactor() {
        return xRasterIncFactor;
    }

    public float getAngleStep() {
        return angleStep;
    }

    public QuarkDecoderParams getQuarkDecoderParameters() {
        return quarkDecoderParameters;
    }

    public int getHistoLimitToTryDecoding() {
        return histoLimitToTryDecoding;
    }

    public float getYRasterStepsNrAroundXRaster() {
        return yRasterStepsNrBAroundXRaster;
    }

    public float getyRasterPlusMinusPropOfXRaster() {
        return yRasterPlusMinusPropOfXRaster;
    }

    public boolean isxRasterIncRelative() {
        return xRasterIncIsRelative;
    }

    public float getxRasterIncAbsoluteStepsNr() {
        return xRasterIncAbsoluteStepsNr;
    }

    public boolean isyRasterIncRelative() {
        return yRasterIncIsRelative;
    }

    public float getyRasterIncFactor() {
        return yRasterIncFactor;
    }

    public int getThreadsNr() {
        return threadsNr;
    }

    public long getImageTimeoutInMs() {
        return imageTimeoutInMs;
    }

    public void setImageTimeoutInMs(long imageTimeoutInMs) {
        this.imageTimeoutInMs = imageTimeoutInMs;
    }
}
