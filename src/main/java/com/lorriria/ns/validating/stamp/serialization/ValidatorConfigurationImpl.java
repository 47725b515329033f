/*
 * Holds the per-stamp validation settings resolved by StampImpl: the completed symbol validation,
 * the sampling grayscaler, the optional anti-copy checker and the OCR config. The stamp reference
 * passed to the constructor is never stored, and the getters return the values exactly as they
 * were given.
 */
package com.lorriria.ns.validating.stamp.serialization;

import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.ocr.config.OcrConfigForStamp;
import com.lorriria.ns.stamp.AntiCopyChecker;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.validation.SymbolValidationConfig;

final class ValidatorConfigurationImpl implements Stamp.ValidatorConfiguration {

    private AntiCopyChecker antiCopyChecker;
    private OcrConfigForStamp ocrConfig;
    private Grayscaler samplingGrayscaler;
    private SymbolValidationConfig symbolValidation;

    ValidatorConfigurationImpl(StampProviderFactory.StampImpl stampImpl,
                               SymbolValidationConfig symbolValidationConfig, 
                               Grayscaler grayscaler, 
                               AntiCopyChecker antiCopyChecker, OcrConfigForStamp ocrConfig) {

        symbolValidation = symbolValidationConfig;

        samplingGrayscaler = grayscaler;
        this.antiCopyChecker = antiCopyChecker;
        this.ocrConfig = ocrConfig;
    }

    @Override
    public final AntiCopyChecker getAntiCopyChecker() {
        return antiCopyChecker;
    }

    @Override
    public final OcrConfigForStamp getOcrConfigForStamp() {
        return ocrConfig;
    }

    @Override
    public final Grayscaler getSamplingGrayscaler() {
        return samplingGrayscaler;
    }

    @Override
    public final SymbolValidationConfig getSymbolValidation() {
        return symbolValidation;
    }

    @Override
    public final boolean hasAntiCopyChecker() {
        // The checker is null when the stamp's validation has no anti-DIY config, and then this
        // returns false.
        return getAntiCopyChecker() != null;
    }

}
