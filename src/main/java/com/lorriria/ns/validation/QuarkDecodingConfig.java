/*
 * Holds the tuning values for decoding a Quark symbol: raster margins, X and Y raster step
 * settings, angle step, decoding thresholds, timing, thread count, a QuarkDefinition and an
 * image-provider config. Every primitive field starts from a class constant, so a Jackson read
 * that omits a property keeps its default, and unknown properties are ignored. The two object
 * fields are created lazily on first get, so their getters do not return null. Several accessors
 * are deprecated aliases that forward to the current setters, and all setters store values without
 * range checks.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.symbology.QuarkDefinition;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuarkDecodingConfig {

    /**
     * This divider and the flag below can be read or written only through deprecated accessors.
     */
    public static final float QUARK_SUBSAMPLING_RASTER_DIVIDER_DEFAULT_VALUE = 5.8f;
    private static final boolean USE_MIN_RASTER_AS_REFERENCE_FOR_SUBSAMPLING_DEFAULT_VALUE = true;

    /**
     * Margins are kept separately: 1.3 below the minimum raster and 0.3 above the maximum raster.
     */
    public static final float QUARK_MARGIN_BELOW_MIN_RASTER_DEFAULT_VALUE = 1.3f;
    public static final float QUARK_MARGIN_ABOVE_MAX_RASTER_DEFAULT_VALUE = 0.3f;

    public static final boolean Y_RASTER_EQUALS_X_RASTER_DEFAULT_VALUE = false;

    /**
     * Relative and absolute step settings are stored independently for Y and X, and only X has an
     * absolute step count.
     */
    private static final boolean Y_RASTER_INC_IS_RELATIVE_DEFAULT_VALUE = true;
    public static final float Y_RASTER_INC_FACTOR_DEFAULT_VALUE = 1.1f;

    private static final float Y_RASTER_PLUS_MINUS_PROP_OF_X_RASTER_DEFAULT_VALUE = 0.13f;
    /**
     * This is a float even though it is initialised from the integer 2, like the X absolute step
     * count of 10, so JSON may supply fractional step counts.
     */
    private static final float Y_RASTER_STEPS_NR_BELOW_OR_ABOVE_X_RASTER_DEFAULT_VALUE = 2;

    private static final boolean X_RASTER_INC_IS_RELATIVE_DEFAULT_VALUE = true;
    public static final float X_RASTER_INC_FACTOR_DEFAULT_VALUE = 1.08f;
    public static final float X_RASTER_INC_ABSOLUTE_STEPS_NR_DEFAULT_VALUE = 10;

    public static final float ANGLE_STEP_DEFAULT_VALUE = 6f;
    public static final boolean TRY_HARD_MODE_DEFAULT_VALUE = false;

    private static final int DOTS_MIN_SIZE_IN_PX_DEFAULT_VALUE = 6;
    private static final int HISTO_LIMIT_TO_TRY_DECODING_DEFAULT_VALUE = 11;

    private static final long DEFAULT_REFERENCE_TIME_LIMIT = 1000;
    private static final int DEFAULT_THREADS_NR = 4;
    /**
     * 86400000 ms is 24 hours. The constant is an int and is widened when assigned to the long
     * field imageTimeoutInMs.
     */
    private static final int DEFAULT_IMAGE_TIMEOUT_IN_MS = 86400000;

    private QuarkDefinition quarkDefinition;
    /**
     * Exposed through getImageProvider and setImageProvider, so under Jackson's default bean
     * naming the JSON property is imageProvider and not the field name.
     */
    private AnyConfigAsStringMap quarkImageProviderConfig;

    private float quarkSubsamplingRasterDivider = QUARK_SUBSAMPLING_RASTER_DIVIDER_DEFAULT_VALUE;
    private boolean useMinRasterAsReferenceForSubsampling = USE_MIN_RASTER_AS_REFERENCE_FOR_SUBSAMPLING_DEFAULT_VALUE;

    private float quarkMarginBelowMinRaster = QUARK_MARGIN_BELOW_MIN_RASTER_DEFAULT_VALUE;
    private float quarkMarginAboveMaxRaster = QUARK_MARGIN_ABOVE_MAX_RASTER_DEFAULT_VALUE;

    private boolean tryHardMode = TRY_HARD_MODE_DEFAULT_VALUE;

    private boolean yRasterEqualToXRaster = Y_RASTER_EQUALS_X_RASTER_DEFAULT_VALUE;

    private boolean yRasterIncIsRelative = Y_RASTER_INC_IS_RELATIVE_DEFAULT_VALUE;
    private float yRasterIncFactor = Y_RASTER_INC_FACTOR_DEFAULT_VALUE;

    private float yRasterPlusMinusPropOfXRaster = Y_RASTER_PLUS_MINUS_PROP_OF_X_RASTER_DEFAULT_VALUE;
    private float yRasterStepsNrAroundXRaster = Y_RASTER_STEPS_NR_BELOW_OR_ABOVE_X_RASTER_DEFAULT_VALUE;

    private boolean xRasterIncIsRelative = X_RASTER_INC_IS_RELATIVE_DEFAULT_VALUE;
    private float xRasterIncFactor = X_RASTER_INC_FACTOR_DEFAULT_VALUE;
    private float xRasterIncAbsoluteStepsNr = X_RASTER_INC_ABSOLUTE_STEPS_NR_DEFAULT_VALUE;

    private float angleStep = ANGLE_STEP_DEFAULT_VALUE;

    private int histoLimitToTryDecoding = HISTO_LIMIT_TO_TRY_DECODING_DEFAULT_VALUE;

    private int dotsMinSizeInPx = DOTS_MIN_SIZE_IN_PX_DEFAULT_VALUE;

    private long referenceTimeLimit = DEFAULT_REFERENCE_TIME_LIMIT;

    private int threadsNr = DEFAULT_THREADS_NR;

    private long imageTimeoutInMs = DEFAULT_IMAGE_TIMEOUT_IN_MS;

    public QuarkDecodingConfig() {
    }


    @Deprecated
    public float getQuarkSubsamplingRasterDivider() {
        return quarkSubsamplingRasterDivider;
    }

    @Deprecated
    public void setQuarkSubsamplingRasterDivider(final float quarkSubsamplingRasterDivider) {
        this.quarkSubsamplingRasterDivider = quarkSubsamplingRasterDivider;
    }

    public float getQuarkMarginBelowMinRaster() {
        return quarkMarginBelowMinRaster;
    }

    public void setQuarkMarginBelowMinRaster(final float quarkMarginBelowMinRaster) {
        this.quarkMarginBelowMinRaster = quarkMarginBelowMinRaster;
    }

    public float getQuarkMarginAboveMaxRaster() {
        return quarkMarginAboveMaxRaster;
    }

    public void setQuarkMarginAboveMaxRaster(final float quarkMarginAboveMaxRaster) {
        this.quarkMarginAboveMaxRaster = quarkMarginAboveMaxRaster;
    }

    @Deprecated
    public boolean isTryHardMode() {
        return tryHardMode;
    }

    @Deprecated
    public void setTryHardMode(boolean tryHardMode) {
        this.tryHardMode = tryHardMode;
    }

    /**
     * The lower-case y after is, get or set makes Jackson derive the property name
     * yRasterEqualToXRaster, which matches the field. The same pattern holds for the other x and y
     * accessors.
     */
    public boolean isyRasterEqualToXRaster() {
        return yRasterEqualToXRaster;
    }

    public void setyRasterEqualToXRaster(boolean yRasterEqualToXRaster) {
        this.yRasterEqualToXRaster = yRasterEqualToXRaster;
    }

    /**
     * Deprecated alias that forwards to setyRasterEqualToXRaster, so both setters write the same
     * field.
     */
    @Deprecated
    public void setRasterEqualToXRaster(final boolean yRasterEqualToXRaster){
        setyRasterEqualToXRaster(yRasterEqualToXRaster);
    }

    public float getxRasterIncFactor() {
        return xRasterIncFactor;
    }

    public float getyRasterIncFactor() {
        return yRasterIncFactor;
    }


    /**
     * Deprecated single-factor setter. It sets only the X factor and leaves yRasterIncFactor
     * unchanged.
     */
    @Deprecated
    public void setRasterIncFactor(final float rasterIncFactor) {
        setxRasterIncFactor(rasterIncFactor);
    }

    public void setxRasterIncFactor(final float xRasterIncFactor) {
        this.xRasterIncFactor = xRasterIncFactor;
    }

    public void setyRasterIncFactor(final float yRasterIncFactor) {
        this.yRasterIncFactor = yRasterIncFactor;
    }

    public float getAngleStep() {
        return angleStep;
    }

    public void setAngleStep(float angleStep) {
        this.angleStep = angleStep;
    }

    /**
     * Creates a default QuarkDefinition on the first call and keeps it, so callers can modify the
     * returned object in place. If null is passed to the setter, a new default is created again on
     * the next get.
     */
    public QuarkDefinition getQuarkDefinition() {
        if(quarkDefinition == null){
            quarkDefinition = new QuarkDefinition();
        }
        return quarkDefinition;
    }

    public void setQuarkDefinition(QuarkDefinition quarkDefinition) {
        this.quarkDefinition = quarkDefinition;
    }

    /**
     * Uses the same lazy pattern: it returns a new, stored AnyConfigAsStringMap instead of null,
     * so a later call returns that same object.
     */
    public AnyConfigAsStringMap getImageProvider() {
        if(quarkImageProviderConfig == null){
            quarkImageProviderConfig = new AnyConfigAsStringMap();
        }
        return quarkImageProviderConfig;
    }

    public void setImageProvider(AnyConfigAsStringMap quarkImageProviderConfig) {
        this.quarkImageProviderConfig = quarkImageProviderConfig;
    }

    public int getHistoLimitToTryDecoding() {
        return histoLimitToTryDecoding;
    }

    public void setHistoLimitToTryDecoding(int histoLimitToTryDecoding) {
        this.histoLimitToTryDecoding = histoLimitToTryDecoding;
    }

    public float getyRasterStepsNrAroundXRaster() {
        return yRasterStepsNrAroundXRaster;
    }

    public void setyRasterStepsNrAroundXRaster(float yRasterStepsNrAroundXRaster) {
        this.yRasterStepsNrAroundXRaster = yRasterStepsNrAroundXRaster;
    }

    public float getyRasterPlusMinusPropOfXRaster() {
        return yRasterPlusMinusPropOfXRaster;
    }

    public void setyRasterPlusMinusPropOfXRaster(float yRasterPlusMinusPropOfXRaster) {
        this.yRasterPlusMinusPropOfXRaster = yRasterPlusMinusPropOfXRaster;
    }


    public boolean isxRasterIncRelative() {
        return this.xRasterIncIsRelative;
    }

    public boolean isyRasterIncRelative() {
        return this.yRasterIncIsRelative;
    }

    public void setxRasterIncRelative(boolean xRasterIncIsRelative) {
        this.xRasterIncIsRelative = xRasterIncIsRelative;
    }

    public void setyRasterIncRelative(boolean yRasterIncIsRelative) {
        this.yRasterIncIsRelative = yRasterIncIsRelative;
    }

    public float getxRasterIncAbsoluteStepsNr() {
        return xRasterIncAbsoluteStepsNr;
    }

    public void setxRasterIncAbsoluteStepsNr(float xRasterIncAbsoluteStepsNr) {
        this.xRasterIncAbsoluteStepsNr = xRasterIncAbsoluteStepsNr;
    }

    public long getReferenceTimeLimit() {
        return referenceTimeLimit;
    }

    public void setReferenceTimeLimit(long referenceTimeLimit) {
        this.referenceTimeLimit = referenceTimeLimit;
    }

    /**
     * This getter has no get or is prefix, so Jackson's default naming does not detect it as a
     * getter. The setter below still lets JSON set the flag.
     */
    @Deprecated
    public boolean useMinRasterAsReferenceForSubsampling() {
        return useMinRasterAsReferenceForSubsampling;
    }

    @Deprecated
    public void setUseMinRasterAsReferenceForSubsampling(boolean useMinRasterAsReferenceForSubsampling) {
        this.useMinRasterAsReferenceForSubsampling = useMinRasterAsReferenceForSubsampling;
    }

    public int getThreadsNr() {
        return threadsNr;
    }

    public void setThreadsNr(int threadsNr) {
        this.threadsNr = threadsNr;
    }

    public long getImageTimeoutInMs() {
        return imageTimeoutInMs;
    }

    public void setImageTimeoutInMs(long imageTimeoutInMs) {
        this.imageTimeoutInMs = imageTimeoutInMs;
    }

    public int getDotsMinSizeInPx() {
        return dotsMinSizeInPx;
    }

    public void setDotsMinSizeInPx(int dotsMinSizeInPx) {
        this.dotsMinSizeInPx = dotsMinSizeInPx;
    }
}
