/*
 * Holds the minimum and maximum module-size limits, each as a ModuleSizeLimit with one value for
 * Fp and one for DIY, and turns them into the single bound that applies depending on whether
 * detection is DIY. Setters write through to the two owned ModuleSizeLimit objects, and equality
 * and hashing are defined by those two objects. Unknown JSON properties are ignored when Jackson
 * reads it.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModuleSizeCheckerConfig {
    public static final int DEFAULT_MIN_MODULE_SIZE_FOR_FP = 12;
    public static final int DEFAULT_MIN_MODULE_SIZE_FOR_DIY = 14;
    /**
     * Integer.MAX_VALUE marks a maximum that is not set, and isNoMax tests for exactly this value.
     */
    private static final int NO_MAX_MODULE_SIZE = Integer.MAX_VALUE;

    private ModuleSizeLimit minModuleSize = new ModuleSizeLimit(DEFAULT_MIN_MODULE_SIZE_FOR_FP, DEFAULT_MIN_MODULE_SIZE_FOR_DIY);
    private ModuleSizeLimit maxModuleSize = new ModuleSizeLimit(NO_MAX_MODULE_SIZE, NO_MAX_MODULE_SIZE);

    // min
    public int getMinModuleSizeForFp() {
        return minModuleSize.getModuleSizeLimitForFp();
    }

    public void setMinModuleSizeForFp(final int moduleSizeForFp) {
        this.minModuleSize.setModuleSizeLimitForFp(moduleSizeForFp);
    }

    /**
     * Alias for a single size: it sets only the Fp minimum and leaves the DIY minimum unchanged.
     */
    @Deprecated
    public void setMinModuleSize(final int moduleSize){
        setMinModuleSizeForFp(moduleSize);
    }

    public int getMinModuleSizeForDIY() {
        return minModuleSize.getModuleSizeLimitForDIY();
    }

    public void setMinModuleSizeForDIY(final int moduleSizeForDIY) {
        this.minModuleSize.setGetModuleSizeLimitForDIY(moduleSizeForDIY);
    }

    /**
     * For DIY the stricter of the two minimums wins, so the defaults 12 and 14 give 14; non-DIY
     * returns the Fp value, 12.
     */
    public int getResultantMinModuleSize(final boolean isDIYDetection){
        if(isDIYDetection){
            return Math.max(getMinModuleSizeForFp(), getMinModuleSizeForDIY());
        }else{
            return getMinModuleSizeForFp();
        }
    }

    public int getMaxModuleSizeForFp() {
        return maxModuleSize.getModuleSizeLimitForFp();
    }

    public void setMaxModuleSizeForFp(final int moduleSizeForFp) {
        this.maxModuleSize.setModuleSizeLimitForFp(moduleSizeForFp);
    }

    public int getMaxModuleSizeForDIY() {
        return maxModuleSize.getModuleSizeLimitForDIY();
    }

    public void setMaxModuleSizeForDIY(final int moduleSizeForDIY) {
        this.maxModuleSize.setGetModuleSizeLimitForDIY(moduleSizeForDIY);
    }

    /**
     * Unlike the minimum, the DIY maximum is returned alone and is not combined with the Fp
     * maximum.
     */
    public int getResultantMaxModuleSize(final boolean isDIYDetection){
        if(isDIYDetection){
            return getMaxModuleSizeForDIY();
        }else{
            return getMaxModuleSizeForFp();
        }
    }

    public static boolean isNoMax(int moduleSize){
        return moduleSize == NO_MAX_MODULE_SIZE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ModuleSizeCheckerConfig that = (ModuleSizeCheckerConfig) o;
        return minModuleSize.equals(that.minModuleSize) && maxModuleSize.equals(that.maxModuleSize);
    }

    @Override
    public int hashCode() {
        int result = minModuleSize.hashCode();
        result = 31 * result + maxModuleSize.hashCode();
        return result;
    }
}
