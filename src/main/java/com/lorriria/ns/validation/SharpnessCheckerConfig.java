/*
 * Holds minimum sharpness values for Fp and DIY detection and a noise threshold, and gives the
 * minimum that applies to a given detection. It can be copied, and equality and hashing cover all
 * three fields.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SharpnessCheckerConfig {

    public static final float DEFAULT_MIN_SHARPNESS_FOR_FP = 0.5f;
    public static final float DEFAULT_MIN_SHARPNESS_FOR_DIY = 1f;
    public static final int DEFAULT_NOISE_THRESHOLD = 30;

    private float minSharpnessForFp = DEFAULT_MIN_SHARPNESS_FOR_FP;
    private float minSharpnessForDIY = DEFAULT_MIN_SHARPNESS_FOR_DIY;
    private int noiseThreshold = DEFAULT_NOISE_THRESHOLD;

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        // Uses instanceof rather than a class comparison, so an instance of a subclass with equal
        // fields also compares equal.
        if( !(o instanceof  SharpnessCheckerConfig) ) return false;
        SharpnessCheckerConfig that = ((SharpnessCheckerConfig) o);
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // the Float hashing that Objects.hash uses in hashCode.
        return Float.compare(that.minSharpnessForFp, minSharpnessForFp) == 0 &&
                Float.compare(that.minSharpnessForDIY, minSharpnessForDIY) == 0 &&
                noiseThreshold == that.noiseThreshold;
    }

    public SharpnessCheckerConfig(){

    }

    /**
     * A null source leaves the defaults in place, so passing null gives the same result as the
     * no-argument constructor.
     */
    public SharpnessCheckerConfig(SharpnessCheckerConfig config){
        if(config != null){
            this.minSharpnessForFp = config.minSharpnessForFp;
            this.minSharpnessForDIY = config.minSharpnessForDIY;
            this.noiseThreshold = config.noiseThreshold;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(minSharpnessForFp, minSharpnessForDIY, noiseThreshold);
    }

    public float getMinSharpnessForFp() {
        return minSharpnessForFp;
    }

    public void setMinSharpnessForFp(float minSharpnessForFp) {
        this.minSharpnessForFp = minSharpnessForFp;
    }


    public float getMinSharpnessForDIY() {
        return minSharpnessForDIY;
    }

    public void setMinSharpnessForDIY(float minSharpnessForDIY) {
        this.minSharpnessForDIY = minSharpnessForDIY;
    }

    /**
     * For DIY the higher value wins, so the defaults 0.5 and 1.0 give 1.0; non-DIY returns the Fp
     * value, 0.5.
     */
    public float getResultantMinSharpness(final boolean isDIYDetection){
        if(isDIYDetection){
            return Math.max(getMinSharpnessForFp(), getMinSharpnessForDIY());
        }else{
            return getMinSharpnessForFp();
        }
    }

    public int getNoiseThreshold() {
        return noiseThreshold;
    }

    public void setNoiseThreshold(int noiseThreshold) {
        this.noiseThreshold = noiseThreshold;
    }
}
