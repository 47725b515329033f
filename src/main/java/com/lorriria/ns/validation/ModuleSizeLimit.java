/*
 * Pairs a limit for Fp with a limit for DIY. Both start at 0 under the no-argument constructor,
 * and equals and hashCode compare both values.
 */
package com.lorriria.ns.validation;

public class ModuleSizeLimit {
    private int moduleSizeLimitForFp   = 0;
    private int moduleSizeLimitForDIY  = 0;

    public ModuleSizeLimit() {
    }

    /**
     * Stores the values as given with no range check, so ModuleSizeCheckerConfig can pass
     * Integer.MAX_VALUE here to mean no maximum.
     */
    public ModuleSizeLimit(final int moduleSizeLimitForFp, final int moduleSizeLimitForDIY) {
        this.moduleSizeLimitForFp = moduleSizeLimitForFp;
        this.moduleSizeLimitForDIY = moduleSizeLimitForDIY;
    }

    public int getModuleSizeLimitForFp() {
        return moduleSizeLimitForFp;
    }

    public void setModuleSizeLimitForFp(int moduleSizeLimitForFp) {
        this.moduleSizeLimitForFp = moduleSizeLimitForFp;
    }

    public int getModuleSizeLimitForDIY() {
        return moduleSizeLimitForDIY;
    }

    /**
     * Sets the DIY limit. ModuleSizeCheckerConfig calls this name from both its DIY minimum setter
     * and its DIY maximum setter.
     */
    public void setGetModuleSizeLimitForDIY(int moduleSizeLimitForDIY) {
        this.moduleSizeLimitForDIY = moduleSizeLimitForDIY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ModuleSizeLimit that = (ModuleSizeLimit) o;
        return moduleSizeLimitForFp == that.moduleSizeLimitForFp && moduleSizeLimitForDIY == that.moduleSizeLimitForDIY;
    }

    @Override
    public int hashCode() {
        int result = moduleSizeLimitForFp;
        result = 31 * result + moduleSizeLimitForDIY;
        return result;
    }
}
