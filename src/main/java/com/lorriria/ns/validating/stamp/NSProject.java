package com.lorriria.ns.validating.stamp;

import com.lorriria.ns.acquisition.AcquisitionConfig;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.decoding.Decoder2D;
import com.lorriria.ns.validation.DecodingConfig;
import com.lorriria.ns.validation.ImageValidationConfig;
import com.lorriria.ns.validation.SymbolValidationConfig;

import java.util.EnumSet;

/**
 * Project-wide access to stamps, decoders and configuration. Several queries aggregate over only
 * the given symbol types.
 */
public interface NSProject {

    String getVersion();

    String getName();

    /**
     * Returns a flag indicating that the project's stamps are compliant with core.
     */
    boolean isCoreCompliant();

    /**
     * The version of core which the project is compliant to.
     *
     * @return the core compliance version
     */
    int[] getCoreComplianceVersion();

    DecodingConfig getDecodingConfig();

    /**
     * @deprecated
     */
    @Deprecated
    ImageValidationConfig getImageValidationConfig();

    AcquisitionConfig getAcquisitionConfig();

    ProjectStampProvider getStampProvider();

    Decoder2D makeDecoderForPhone(SymbolType key);

    Decoder2D makeDecoderForQc(SymbolType key);

    /**
     * Largest region of interest needed by any stamp of the given symbol types.
     */
    StampRoiEnvelop getMaxRoiEnvelop(EnumSet symbolTypes);

    float getMaxSymbolWidthInProportionOfHeight(EnumSet symbolTypes);

    EnumSet getAllSymbolTypes();

    /**
     * @deprecated
     */
    @Deprecated
    SymbolValidationConfig getSymbolValidationDefaultConfig();

    /**
     * Largest of the per-stamp minimum module sizes over the given symbol types.
     */
    int getResultantMinModuleSizeOnAllStamps(boolean antiCopyCheckEnabled, EnumSet symbolTypes);

    /**
     * @see #isCoreCompliant()
     */
    boolean hasAntiDiy(EnumSet symbolTypes);

}
