/*
 * Aggregates figures over a project's static and dynamic stamps, considering only stamps whose
 * symbol type is in the given set. Each method folds both collections into running values with the
 * same update, so the collection a stamp comes from never changes the result. symbolTypesOf gives
 * the full type set, which can be passed back as the filter to the other methods.
 */
package com.lorriria.ns.validating.stamp;

import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.geometry.FloatDimension;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.validation.ModuleSizeLimit;
import com.lorriria.ns.validation.SymbolValidationConfig;

import java.util.EnumSet;
import java.util.Iterator;

public enum ModuleSizeLimitCalculator {
    INSTANCE;

    /**
     * Both limits start at 0 and become the largest resultant minimum module size among matching
     * stamps with a validator configuration, asked with false for acquisition and true for
     * verification; e.g. stamps giving 3/4 and 5/2 yield limits 5 and 4.
     */
    public final ModuleSizeLimit computeModuleSizeLimit(Iterable staticStamps, Iterable dynamicStamps, EnumSet symbolTypes) {
        int staticsMinLimitAtAcquisition = 0;
        int staticsMinLimitAtVerifcation = 0;
        for (Iterator it$ = staticStamps.iterator(); it$.hasNext(); ) {
            Stamp stamp = (Stamp) it$.next();
            if (symbolTypes.contains(stamp.getSymbolType())) {
                staticsMinLimitAtAcquisition = maxModuleSize(staticsMinLimitAtAcquisition, stamp, false);
                staticsMinLimitAtVerifcation = maxModuleSize(staticsMinLimitAtVerifcation, stamp, true);
            }
        }

        for (Iterator it$ = dynamicStamps.iterator(); it$.hasNext(); ) {
            Stamp stamp = (Stamp) it$.next();
            if (symbolTypes.contains(stamp.getSymbolType())) {
                staticsMinLimitAtAcquisition = maxModuleSize(staticsMinLimitAtAcquisition, stamp, false);
                staticsMinLimitAtVerifcation = maxModuleSize(staticsMinLimitAtVerifcation, stamp, true);
            }
        }

        return new ModuleSizeLimit(staticsMinLimitAtAcquisition, staticsMinLimitAtVerifcation);
    }

    /**
     * Square codes count as exactly 1; otherwise width over height, so a 20 by 10 mm code gives 2
     * and a 10 by 20 mm code gives 0.5.
     */
    private static float maxAspectRatio(float maxAspectRatio, FloatDimension codeSize) {
        float aspectRatio;
        if (codeSize.getWidth() == codeSize.getHeight()) {
            return Math.max(maxAspectRatio, 1);
        } else {
            aspectRatio = codeSize.getWidth() / codeSize.getHeight();
            return Math.max(maxAspectRatio, aspectRatio);
        }
    }

    /**
     * The parameter is the running maximum; a stamp without validator configuration leaves it
     * unchanged.
     */
    private static int maxModuleSize(int staticsMinLimitAtAcquisition, Stamp stamp, boolean verificationTime) {
        int maxModuleSize;
        if (stamp.getValidatorConfiguration() != null) {
            SymbolValidationConfig symbolValidationConfig = stamp.getValidatorConfiguration().getSymbolValidation();
            maxModuleSize = symbolValidationConfig.getModuleSizeCheck().getResultantMinModuleSize(verificationTime);
            return Math.max(staticsMinLimitAtAcquisition, maxModuleSize);
        } else {
            return staticsMinLimitAtAcquisition;
        }
    }

    /**
     * Collects every symbol type present, unfiltered; the EnumSet drops duplicates.
     */
    public static EnumSet symbolTypesOf(Iterable staticStamps, Iterable dynamicStamps) {
        EnumSet toReturn = EnumSet.noneOf(SymbolType.class);

        for (Iterator it$ = staticStamps.iterator(); it$.hasNext(); ) {
            Stamp stamp = (Stamp) it$.next();
            toReturn.add(stamp.getSymbolType());
        }
        for (Iterator it$ = dynamicStamps.iterator(); it$.hasNext(); ) {
            Stamp stamp = (Stamp) it$.next();
            toReturn.add(stamp.getSymbolType());
        }

        return toReturn;
    }

    /**
     * Returns the largest width-to-height ratio among the matching stamps' code sizes, not a size;
     * e.g. codes of 30x10 and 10x10 mm give 3.
     */
    public static float maxCodeSize(Iterable staticStamps, Iterable dynamicStamps, EnumSet symbolTypes) {
        float maxWidth = 0;
        for (Iterator it$ = staticStamps.iterator(); it$.hasNext(); ) {
            Stamp stamp = (Stamp) it$.next();
            if (symbolTypes.contains(stamp.getSymbolType()))
                maxWidth = maxAspectRatio(maxWidth, stamp.getGeometry().getCodeSizeMillis());
        }
        for (Iterator it$ = dynamicStamps.iterator(); it$.hasNext(); ) {
            Stamp stamp = (Stamp) it$.next();
            if (symbolTypes.contains(stamp.getSymbolType()))
                maxWidth = maxAspectRatio(maxWidth, stamp.getGeometry().getCodeSizeMillis());
        }

        // With no matching stamp the running value stays 0, so 1 is returned.
        if (maxWidth > 0) {
            return maxWidth;
        } else {
            return 1;
        }
    }

    /**
     * True when any matching stamp with a validator configuration reports an anti-copy checker;
     * the OR keeps scanning every stamp.
     */
    public static boolean hasAntiCopy(Iterable staticStamps, Iterable dynamicStamps, EnumSet symbolTypes) {
        boolean hasAntiDiy = false;
        for (Iterator it$ = staticStamps.iterator(); it$.hasNext(); ) {
            Stamp stamp = (Stamp) it$.next();
            if (symbolTypes.contains(stamp.getSymbolType()) && stamp.getValidatorConfiguration() != null)
                hasAntiDiy |= stamp.getValidatorConfiguration().hasAntiCopyChecker();
        }
        for (Iterator it$ = dynamicStamps.iterator(); it$.hasNext(); ) {
            Stamp stamp = (Stamp) it$.next();
            if (symbolTypes.contains(stamp.getSymbolType()) && stamp.getValidatorConfiguration() != null)
                hasAntiDiy |= stamp.getValidatorConfiguration().hasAntiCopyChecker();
        }
        return hasAntiDiy;
    }
}
