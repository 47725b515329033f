/*
 * Result holder for a Reed-Solomon decode: the count of corrected errors, the corrected bytes and
 * an error-correction percentage, with optional filter metrics.
 */
package com.lorriria.gs.gems.codec.quark.decoding;

public class ReedSolomonResult {

    // Number of corrected errors
    public int errors;
    // Data with correction applied
    public byte[] correctedData;
    // Easy EC percent count
    public int ecPercent;
    /**
     * Left null by the three-argument constructor.
     */
    public int[] filtersMetricsInfo;

    public ReedSolomonResult(int errors, byte[] correctedData, int ecPercent) {
        this.errors = errors;
        this.correctedData = correctedData;
        this.ecPercent = ecPercent;
    }

    public ReedSolomonResult(int errors, byte[] correctedData, int ecPercent, int[] filtersMetricsInfo) {
        this.errors = errors;
        this.correctedData = correctedData;
        this.ecPercent = ecPercent;
        this.filtersMetricsInfo = filtersMetricsInfo;
    }
}
