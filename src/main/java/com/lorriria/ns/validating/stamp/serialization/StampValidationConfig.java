package com.lorriria.ns.validating.stamp.serialization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyChecker;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.ocr.config.OcrConfigForStamp;
import com.lorriria.ns.validation.SymbolValidationConfig;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class StampValidationConfig {

    /**
     * special configuration for fft matrix check
     */
    private AntiDiyChecker.AntiDiyConfig antiDiyConfig;

    /**
     * special configuration for OCR validator
     */
    private OcrConfigForStamp ocrConfig;

    /**
     * type of grayscaling to apply to stamp when validating
     */
    private Grayscaler samplingGrayscaler;
    /**
     * symbol validation configuration of this stamp, it takes precedence over
     * general symbol validation configuration
     */
    private SymbolValidationConfig symbolValidationConfig;

    /**
     * Fill null members of specific configuration object with same member in given default configuration
     * If no configuration has been set we use default one
     *
     * @param defaultConfig default symbol config to use in case of specific configuration set to null
     */
    void completeSymbolValidationWithDefault(SymbolValidationConfig defaultConfig) {
        // Without a stamp specific config the default object itself is stored, so later changes to
        // it affect this stamp too.
        if (symbolValidationConfig == null) {
            setSymbolValidation(defaultConfig);
        } else {
            // Keeps this stamp's values and only fills the members left null from the default.
            symbolValidationConfig.setCompletedWith(defaultConfig);
        }
    }

    public AntiDiyChecker.AntiDiyConfig getAntiDiyConfig() {
        return antiDiyConfig;
    }

    public OcrConfigForStamp getOcrConfig() {
        return ocrConfig;
    }

    Grayscaler getSamplingGrayscaler() {
        return samplingGrayscaler;
    }

    public SymbolValidationConfig getSymbolValidation() {
        return symbolValidationConfig;
    }

    public void setAntiDiyConfig(AntiDiyChecker.AntiDiyConfig antiDiyConfig) {
        this.antiDiyConfig = antiDiyConfig;
    }

    public void setOcrConfig(OcrConfigForStamp ocrConfig) {
        this.ocrConfig = ocrConfig;
    }

    void setSamplingGrayscaler(Grayscaler samplingGrayscaler) {
        this.samplingGrayscaler = samplingGrayscaler;
    }

    public void setSymbolValidation(SymbolValidationConfig symbolValidationConfig) {
        this.symbolValidationConfig = symbolValidationConfig;
    }
}
