/*
 * Holds a project's settings as read from JSON: name, version, compliance version, the
 * sub-configurations and the list of stamp entries. Unknown JSON properties are ignored. Each
 * sub-configuration getter creates and stores a default instance on first access when none was
 * set, so those getters never return null. Stamp entries are flattened on request into
 * single-stamp configurations.
 */
package com.lorriria.ns.validating.stamp.serialization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.acquisition.AcquisitionConfig;
import com.lorriria.ns.validation.DecodingConfig;
import com.lorriria.ns.validation.ImageValidationConfig;
import com.lorriria.ns.validation.SymbolValidationConfig;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
class NSProjectConfig {
    private String name;

    /**
     * Stays "undefined" when the input never sets a version.
     */
    private String version = "undefined";

    private String nsCoreComplianceVersion;

    private AcquisitionConfig acquisitionConfig;

    private DecodingConfig decodingConfig;

    private ImageValidationConfig imageValidation;

    private SymbolValidationConfig symbolValidation;

    /**
     * Raw list whose elements must be StampConfig instances, or getSingleStampsConfigs fails with
     * a ClassCastException.
     */
    private List stamps;

    private List getStamps() {
        return stamps;
    }

    void setStamps(List stamps) {
        this.stamps = stamps;
    }

    /**
     * The lazily created default is kept in the field, so later calls return the same object. The
     * accessor pair names the property acquisition rather than acquisitionConfig.
     */
    public AcquisitionConfig getAcquisition() {
        if (acquisitionConfig == null) {
            acquisitionConfig = new AcquisitionConfig();
        }
        return acquisitionConfig;
    }

    public DecodingConfig getDecoding() {
        if (decodingConfig == null) {
            decodingConfig = new DecodingConfig();
        }
        return decodingConfig;
    }

    /**
     * Package-private, but it creates and stores a default in the same way as the public getters.
     */
    ImageValidationConfig getImageValidation() {
        if (imageValidation == null) {
            imageValidation = new ImageValidationConfig();
        }
        return imageValidation;
    }

    public String getName() {
        return name;
    }

    public String getNsCoreComplianceVersion() {
        return nsCoreComplianceVersion;
    }

    /**
     * Concatenates each entry's single-stamp configs in list order. For example, entries yielding
     * 2 and 3 configs give a list of 5. A null stamps list gives an empty list.
     */
    public List getSingleStampsConfigs() {
        List result = new ArrayList();

        List stamps = getStamps();
        if (stamps != null) {
            for (Object stampConfig : stamps) {
                result.addAll(((StampConfig) stampConfig).getAsSingleStampConfigs());
            }
        }
        return result;
    }

    public SymbolValidationConfig getSymbolValidation() {
        if (symbolValidation == null) {
            symbolValidation = new SymbolValidationConfig();
        }
        return symbolValidation;
    }

    public String getVersion() {
        return version;
    }

    public void setAcquisition(AcquisitionConfig acquisitionConfig) {
        this.acquisitionConfig = acquisitionConfig;
    }

    public void setDecoding(DecodingConfig decodingConfig) {
        this.decodingConfig = decodingConfig;
    }

    public void setImageValidation(ImageValidationConfig imageValidation) {
        this.imageValidation = imageValidation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNsCoreComplianceVersion(String nsCoreComplianceVersion) {
        this.nsCoreComplianceVersion = nsCoreComplianceVersion;
    }

    public void setSymbolValidation(SymbolValidationConfig symbolValidation) {
        this.symbolValidation = symbolValidation;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
