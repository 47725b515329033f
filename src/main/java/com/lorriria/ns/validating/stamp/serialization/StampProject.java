/*
 * Builds an NSProject from a parsed NSProjectConfig: it copies the plain settings, decides core
 * compliance, and turns the single stamp configs into a ProjectStampProvider that separates static
 * and dynamic stamps. Three derived values are computed together over the stamps whose symbol
 * types are selected: the maximal ROI envelop, the module size limit and the maximal symbol width
 * proportion. The constructor fills them for every symbol type found. Each getter that takes a
 * symbol-type set recomputes all three when that set differs from the cached selection.
 */
package com.lorriria.ns.validating.stamp.serialization;

import com.lorriria.ns.acquisition.AcquisitionConfig;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.decoding.Decoder2D;
import com.lorriria.ns.validating.stamp.ModuleSizeLimitCalculator;
import com.lorriria.ns.validating.stamp.NSProject;
import com.lorriria.ns.validating.stamp.ProjectStampProvider;
import com.lorriria.ns.validating.stamp.StampRoiCalculator;
import com.lorriria.ns.validating.stamp.StampRoiEnvelop;
import com.lorriria.ns.validating.stamp.decoding.QcStampDecoderFactory;
import com.lorriria.ns.validating.stamp.decoding.StampDecoderFactory;
import com.lorriria.ns.validation.DecodingConfig;
import com.lorriria.ns.validation.ImageValidationConfig;
import com.lorriria.ns.validation.ModuleSizeLimit;
import com.lorriria.ns.validation.SymbolValidationConfig;

import java.util.EnumSet;

public final class StampProject implements NSProject {

    private final String name;
    private final String version;
    private final int[] coreComplianceVersion;
    private final AcquisitionConfig acquisitionConfig;
    private final ProjectStampProvider stampProvider;
    private final boolean coreCompliant;

    private final ImageValidationConfig imageValidationConfig;

    private final SymbolValidationConfig symbolValidationConfig;

    private final DecodingConfig decodingConfig;

    /**
     * the requested symbol types select the stamps from which the roi envelop, the module size limit
     * and the max symbol width are recomputed
     */
    private final EnumSet allSymbolTypes; //All symbol types found in this project
    private EnumSet selectedSymbolTypes;
    private StampRoiEnvelop
            maxRoiEnvelop;
    private ModuleSizeLimit moduleSizeLimit;
    private float maxSymbolWidthProportion;

    StampProject(NSProjectConfig config) {

        name = config.getName();
        version = config.getVersion();
        // A missing or malformed compliance version in the config parses to DEFAULT_VERSION.
        coreComplianceVersion = CoreComplianceVersion.parse(config.getNsCoreComplianceVersion());
        // The project is compliant when its version is at least the minimum read from
        // mvn.properties. With a minimum of 2.14, version 2.9 fails because 2 == 2 and 9 < 14,
        // while version 3.0 passes on its major number alone.
        coreCompliant = ComplianceVersionLoader.INSTANCE.readMinimumCompliance().isAtLeast(coreComplianceVersion);

        acquisitionConfig = config.getAcquisition();
        imageValidationConfig = config.getImageValidation();
        symbolValidationConfig = config.getSymbolValidation();
        decodingConfig = config.getDecoding();

        // Building the stamps here also completes each stamp's symbol validation with the project
        // default.
        stampProvider = StampProviderFactory.INSTANCE.createProvider(config.getSingleStampsConfigs(), imageValidationConfig, symbolValidationConfig);

        // Computed once from all stamps and never changed afterwards; it also serves as the first
        // selection.
        allSymbolTypes = ModuleSizeLimitCalculator.INSTANCE.symbolTypesOf(getStampProvider().getStaticStamps(), getStampProvider().getDynamicStamps());

        refresh(allSymbolTypes);
    }

    /**
     * Stores the selection and recomputes all three derived values from the same stamps, so they
     * always belong to one selection.
     */
    private void refresh(EnumSet selectedSymbolTypes) {
        this.selectedSymbolTypes = selectedSymbolTypes;
        maxRoiEnvelop = StampRoiCalculator.INSTANCE.computeMaxRoiEnvelop(getStampProvider().getStaticStamps(), getStampProvider().getDynamicStamps(), this.selectedSymbolTypes);
        moduleSizeLimit = ModuleSizeLimitCalculator.INSTANCE.computeModuleSizeLimit(getStampProvider().getStaticStamps(), getStampProvider().getDynamicStamps(), this.selectedSymbolTypes);
        maxSymbolWidthProportion = ModuleSizeLimitCalculator.INSTANCE.maxCodeSize(getStampProvider().getStaticStamps (), getStampProvider().getDynamicStamps (), this.selectedSymbolTypes);
    }

    // recomputes the derived values only when the requested symbol types change
    private void ensureStamps(EnumSet symbolTypes) {
        // EnumSet equality compares members, so a different set object holding the same types does
        // not cause a recomputation.
        if (!this.selectedSymbolTypes.equals(symbolTypes)) {
            refresh(symbolTypes);
        }
    }

    @Override
    public final AcquisitionConfig getAcquisitionConfig() {
        return acquisitionConfig;
    }

    @Override
    public final EnumSet getAllSymbolTypes() {
        return allSymbolTypes;
    }

    @Override
    public final int[] getCoreComplianceVersion() {
        return coreComplianceVersion;
    }

    @Override
    public final DecodingConfig getDecodingConfig() {
        return decodingConfig;
    }

    @Override
    public final ImageValidationConfig getImageValidationConfig() {
        return imageValidationConfig;
    }

    @Override
    public final StampRoiEnvelop getMaxRoiEnvelop(EnumSet symbolTypes) {
        // The cached selection changes as a side effect, so a later call with another set
        // recomputes again.
        ensureStamps(symbolTypes);
        return maxRoiEnvelop;
    }

    @Override
    public final float getMaxSymbolWidthInProportionOfHeight(EnumSet symbolTypes) {
        ensureStamps(symbolTypes);
        return maxSymbolWidthProportion;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final int getResultantMinModuleSizeOnAllStamps(boolean antiDiy, EnumSet symbolTypes) {
        ensureStamps(symbolTypes);
        // antiDiy picks the DIY limit and otherwise the Fp limit, both taken from the limit of the
        // current selection.
        if (antiDiy) {
            return moduleSizeLimit.getModuleSizeLimitForDIY();
        } else {
            return moduleSizeLimit.getModuleSizeLimitForFp();
        }
    }

    @Override
    public final ProjectStampProvider getStampProvider() {
        return stampProvider;
    }

    /**
     * Stamps whose validation has no symbol validation of their own receive this same object.
     */
    @Override
    @Deprecated
    public final SymbolValidationConfig getSymbolValidationDefaultConfig() {
        return symbolValidationConfig;
    }

    @Override
    public final String getVersion() {
        return version;
    }

    @Override
    public final boolean hasAntiDiy(EnumSet symbolTypes) {
        // Uses the requested types and does not refresh the cache.
        return ModuleSizeLimitCalculator.INSTANCE.hasAntiCopy(getStampProvider().getStaticStamps(), getStampProvider().getDynamicStamps(), symbolTypes);
    }

    @Override
    public final boolean isCoreCompliant() {
        return coreCompliant;
    }


    @Override
    public final Decoder2D makeDecoderForPhone(SymbolType symbolType) {
        // The phone and QC decoders differ only in the factory used; both get the same stamp
        // provider and decoding config.
        return StampDecoderFactory.INSTANCE.createDecoder(symbolType, getStampProvider(), getDecodingConfig());
    }

    @Override
    public final Decoder2D makeDecoderForQc(SymbolType symbolType) {
        return QcStampDecoderFactory.INSTANCE.createQcDecoder (symbolType, getStampProvider(), getDecodingConfig());
    }

}
