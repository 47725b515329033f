/*
 * Groups the configs for the module-size, geometry, E and C checks, each starting as a shared
 * static default instance. Setters reject null, so equals and hashCode can call the sub-configs
 * directly. setCompletedWith fills each sub-config that still holds its default from another
 * SymbolValidationConfig, layering a partial config over a fuller one.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.security.InvalidParameterException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SymbolValidationConfig {

    /**
     * Each default is created once per class and shared by every instance not given its own
     * sub-config. A change made to one of them through a getter is therefore seen by all such
     * instances, and setCompletedWith relies on their identity.
     */
    private static final ModuleSizeCheckerConfig DEFAULT_MODULE_SIZE_CHECKER_CONFIG = new ModuleSizeCheckerConfig();
    private static final GeometryCheckerConfig DEFAULT_GEOMETRY_CHECK_CONFIG = new GeometryCheckerConfig();
    private static final ECheckerConfig DEFAULT_E_CHECKER_CONFIG = new ECheckerConfig();
    private static final CCheckerConfig DEFAULT_C_CHECKER_CONFIG = new CCheckerConfig();

    private ModuleSizeCheckerConfig moduleSizeCheckerConfig = DEFAULT_MODULE_SIZE_CHECKER_CONFIG;
    private GeometryCheckerConfig geometryCheck = DEFAULT_GEOMETRY_CHECK_CONFIG;
    private ECheckerConfig eCheckConfig = DEFAULT_E_CHECKER_CONFIG;
    private CCheckerConfig cCheckerConfig = DEFAULT_C_CHECKER_CONFIG;

    public ModuleSizeCheckerConfig getModuleSizeCheck() {
        return moduleSizeCheckerConfig;
    }

    public void setModuleSizeCheck(ModuleSizeCheckerConfig moduleSizeCheckerConfig) {
        if(moduleSizeCheckerConfig == null){
            // InvalidParameterException is an IllegalArgumentException, so a Jackson read with an
            // explicit null for this property fails instead of leaving a null field.
            throw new InvalidParameterException("moduleSizeCheckerConfig must not be null");
        }
        this.moduleSizeCheckerConfig = moduleSizeCheckerConfig;
    }

    public GeometryCheckerConfig getGeometryCheck() {
        return geometryCheck;
    }

    public void setGeometryCheck(GeometryCheckerConfig geometryCheck) {
        if(geometryCheck == null){
            throw new InvalidParameterException("geometryCheckConfig must not be null");
        }
        this.geometryCheck = geometryCheck;
    }

    public ECheckerConfig getECheck() {
        return eCheckConfig;
    }

    public void setECheck(ECheckerConfig eCheckConfig) {
        if(eCheckConfig == null){
            throw new InvalidParameterException("eCheckerConfig must not be null");
        }
        this.eCheckConfig = eCheckConfig;
    }

    public CCheckerConfig getCCheck() {
        return cCheckerConfig;
    }

    public void setCCheck(CCheckerConfig cCheckerConfig) {
        if(cCheckerConfig == null){
            throw new InvalidParameterException("cCheckerConfig must not be null");
        }
        this.cCheckerConfig = cCheckerConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SymbolValidationConfig that = (SymbolValidationConfig) o;
        return moduleSizeCheckerConfig.equals(that.moduleSizeCheckerConfig) &&
                geometryCheck.equals(that.geometryCheck) &&
                eCheckConfig.equals(that.eCheckConfig) &&
                cCheckerConfig.equals(that.cCheckerConfig);
    }

    @Override
    public int hashCode() {
        int result = moduleSizeCheckerConfig.hashCode();
        // Only the module-size hash is multiplied by 31; the geometry, E and C hashes are added to
        // it unweighted.
        result = 31 * result + geometryCheck.hashCode() + eCheckConfig.hashCode() +
                cCheckerConfig.hashCode();
        return result;
    }


    /**
     * Replacement is by reference: a field is taken from config only while it is still the same
     * object as its static default, so a sub-config that was set but equals the default is kept.
     * config must not be null, and the method returns this for chaining.
     */
    public SymbolValidationConfig setCompletedWith(final SymbolValidationConfig config) {
        if(this.moduleSizeCheckerConfig == DEFAULT_MODULE_SIZE_CHECKER_CONFIG){
            this.moduleSizeCheckerConfig = config.getModuleSizeCheck();
        }
        if(this.geometryCheck == DEFAULT_GEOMETRY_CHECK_CONFIG){
            this.geometryCheck = config.getGeometryCheck();
        }
        if(this.eCheckConfig == DEFAULT_E_CHECKER_CONFIG){
            this.eCheckConfig = config.getECheck();
        }
        if(this.cCheckerConfig == DEFAULT_C_CHECKER_CONFIG){
            this.cCheckerConfig = config.getCCheck();
        }
        return this;
    }
}
