/*
 * Turns single stamp configs into stamp objects and indexes them in a StampIndex, split by the
 * dynamic flag. Each StampImpl resolves its settings against the project-wide defaults in its
 * constructor. Symbol validation is completed with the project default, image validation is merged
 * over the project config, and anti-copy checking and authentication are built only when
 * configured. The static and dynamic subclasses differ only in the interface they implement and,
 * for static stamps, a printing-matrix getter.
 */
package com.lorriria.ns.validating.stamp.serialization;

import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyChecker;
import com.lorriria.ns.anticopy.antidiy.fft.FftAntiDiyChecker;
import com.lorriria.ns.authentication.AuthenticatorConfiguration;
import com.lorriria.ns.authentication.DefaultAuthenticatorConfiguration;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.geometry.FloatDimension;
import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.ocr.config.OcrConfigForStamp;
import com.lorriria.ns.stamp.AntiCopyChecker;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.validating.stamp.DynamicStamp;
import com.lorriria.ns.validating.stamp.ProjectStampProvider;
import com.lorriria.ns.validating.stamp.StampIndex;
import com.lorriria.ns.validating.stamp.StaticStamp;
import com.lorriria.ns.validation.ImageValidationConfig;
import com.lorriria.ns.validation.SymbolValidationConfig;

import java.util.ArrayList;
import java.util.List;

enum StampProviderFactory {

    INSTANCE;

    /**
     * A null list gives an empty index, and config order is kept within each of the two lists.
     */
    static ProjectStampProvider createProvider(List<? extends StampConfig> singleStamps, ImageValidationConfig imageValidationConfig, SymbolValidationConfig symbolValidationConfig) {
        List<StaticStamp> staticStamps = new ArrayList<>();
        List<DynamicStamp> dynamicStamps = new ArrayList<>();
        if (singleStamps != null) {
            for (StampConfig stampConfig : singleStamps) {
                if (stampConfig.isDynamic()) {
                    DynamicStamp dynamicStamp = new DynamicStampImpl(stampConfig, imageValidationConfig, symbolValidationConfig);
                    dynamicStamps.add(dynamicStamp);
                } else {
                    StaticStamp staticStamp = new StaticStampImpl(stampConfig, imageValidationConfig, symbolValidationConfig);

                    staticStamps.add(staticStamp);
                }
            }
        }
        return new StampIndex(staticStamps, dynamicStamps);
    }

    /**
     * Common state for static and dynamic stamps, each field resolved once in the constructor and
     * kept final.
     */
    static class StampImpl implements Stamp {
        private final SymbolType symbolType;
        private final IntDimension symbolDimensions;
        private final String text;
        private final Geometry geometry;
        private final IntRectangle mask;
        private final String name;
        private final ValidatorConfiguration validatorConfiguration;
        private final DefaultAuthenticatorConfiguration authenticatorConfiguration;
        private final ImageValidationConfig imageValidationConfig;

        StampImpl(StampConfig stampConfig, ImageValidationConfig imageValidationPrioritaire, SymbolValidationConfig symbolValidationPrioritaire) {

            name = stampConfig.getName();
            symbolType = stampConfig.getSymbolType();
            symbolDimensions = stampConfig.getSymbolDimensions();
            text = stampConfig.getText();

            // Missing physical dimensions become 0 by 0, so the geometry never holds a null size.
            FloatDimension codeSize = stampConfig.getPhysicalDimensions() != null ? stampConfig.getPhysicalDimensions() : new FloatDimension(0f, 0f);

            // GeometryImpl does not store the stamp reference, so passing this before construction
            // finishes exposes nothing.
            geometry = new GeometryImpl(this, codeSize);

            mask = stampConfig.getMask();

            if (stampConfig.getValidation() != null) {
                Grayscaler grayscaler = stampConfig.getValidation().getSamplingGrayscaler();
                AntiDiyChecker.AntiDiyConfig antiDiyConfig = stampConfig.getValidation().getAntiDiyConfig();
                // No anti-DIY config means no checker. A config without its own checker instance
                // gets an FftAntiDiyChecker built from it; otherwise its own instance is used.
                AntiCopyChecker antiCopyChecker = antiDiyConfig == null
                        ? null
                        : antiDiyConfig.getAntiCopyCheckerInstance() == null
                          ? new FftAntiDiyChecker(antiDiyConfig, null)
                          : antiDiyConfig.getAntiCopyCheckerInstance();

                OcrConfigForStamp ocrConfig = stampConfig.getValidation().getOcrConfig();
                // Changes the StampValidationConfig in place: a null symbol validation becomes the
                // project default object itself, and otherwise setCompletedWith is called with the
                // default. Copies from one multi-stamp StampConfig share this object, so the first
                // stamp built completes it for all of them.
                stampConfig.getValidation().completeSymbolValidationWithDefault(symbolValidationPrioritaire);
                SymbolValidationConfig symbolValidationConfig = stampConfig.getValidation().getSymbolValidation();

                validatorConfiguration = new ValidatorConfigurationImpl(this, symbolValidationConfig, grayscaler, antiCopyChecker, ocrConfig);
            } else {
                // Without stamp-level validation there is no validator configuration at all, not
                // even the project default symbol validation.
                validatorConfiguration = null;
            }

            if (stampConfig.getImageValidation() != null) {
                // Stamp values win: a new config is built from the project one and then
                // overwritten by each non-null stamp attribute, so a stamp that sets a single
                // attribute keeps every other project value.
                ImageValidationConfig mergedImageValidationConfig = new ImageValidationConfig(imageValidationPrioritaire);
                mergedImageValidationConfig.copyNonNullAttributes(stampConfig.getImageValidation());
                imageValidationConfig = mergedImageValidationConfig;
            } else {
                // Without stamp image validation the stamp shares the project object itself.
                imageValidationConfig = imageValidationPrioritaire;
            }

            if (stampConfig.getAuthentication() != null) {
                StampAuthenticationConfig stampAuthenticationConfig = stampConfig.getAuthentication();
                // Uses the same mask instance this stamp returns from getMask.
                authenticatorConfiguration = new DefaultAuthenticatorConfiguration(stampAuthenticationConfig, mask, stampAuthenticationConfig.getModulesToCheck());
            } else {
                authenticatorConfiguration = null;
            }
        }

        @Override
        public AuthenticatorConfiguration getAuthenticatorConfiguration() {
            return authenticatorConfiguration;
        }

        @Override
        public Geometry getGeometry() {
            return geometry;
        }

        @Override
        public ImageValidationConfig getImageValidationConfig() {
            return imageValidationConfig;
        }

        @Override
        public IntRectangle getMask() {
            return mask;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public IntDimension getSymbolDimensions() {
            return symbolDimensions;
        }

        @Override
        public SymbolType getSymbolType() {
            return symbolType;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public ValidatorConfiguration getValidatorConfiguration() {
            return validatorConfiguration;
        }

    }

    static final class StaticStampImpl extends StampImpl implements StaticStamp  {

        StaticStampImpl(StampConfig stampConfig, ImageValidationConfig imageValidationPrioritaire, SymbolValidationConfig symbolValidationPrioritaire) {
            super(stampConfig, imageValidationPrioritaire, symbolValidationPrioritaire);
        }

        @Override
        public final BinaryImage getPrintingMatrix() {
            // Static stamps built from configuration carry no printing matrix, so this always
            // returns null.
            return null;
        }

    }

    /**
     * Adds no state; dynamic configs become this type so the index holds them as DynamicStamp.
     */
    static final class DynamicStampImpl extends StampImpl implements DynamicStamp  {

        DynamicStampImpl(StampConfig stampConfig, ImageValidationConfig imageValidationPrioritaire, SymbolValidationConfig symbolValidationPrioritaire) {
            super(stampConfig, imageValidationPrioritaire, symbolValidationPrioritaire);
        }

    }
}
