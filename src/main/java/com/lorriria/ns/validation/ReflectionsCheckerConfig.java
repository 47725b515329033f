/*
 * Holds three values for a reflections check: a max threshold and a big threshold, both defaulting
 * to 65535, and a percentage allowed above max, defaulting to 1. Values are stored unchecked, and
 * unknown JSON properties are ignored.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReflectionsCheckerConfig {

    private static final int DEFAULT_MAX_THRESHOLD = 65535;

    private static final float DEFAULT_PERCENTAGE_ALLOWED_ABOVE_MAX = 1f;

    private int maxThreshold      = DEFAULT_MAX_THRESHOLD;
    private int bigThreshold      = DEFAULT_MAX_THRESHOLD;
    /**
     * Nothing in this class relates the percentage to either threshold; callers read it through
     * its getter.
     */
    private float percentageAllowedAboveMax = DEFAULT_PERCENTAGE_ALLOWED_ABOVE_MAX;

    public int getMaxThreshold() {
        return maxThreshold;
    }

    public void setMaxThreshold(int maxThreshold) {
        this.maxThreshold = maxThreshold;
    }

    public int getBigThreshold() {
        return bigThreshold;
    }

    public void setBigThreshold(int bigThreshold) {
        this.bigThreshold = bigThreshold;
    }

    public float getPercentageAllowedAboveMax() {
        return percentageAllowedAboveMax;
    }

    public void setPercentageAllowedAboveMax(float percentageAllowedAboveMax) {
        this.percentageAllowedAboveMax = percentageAllowedAboveMax;
    }
}
