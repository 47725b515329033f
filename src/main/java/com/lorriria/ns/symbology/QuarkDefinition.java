/*
 * Holds the layout limits of a Quark symbol as a mutable bean: matrix size, minimum and maximum
 * code width and height, minimum dot size and the allowed difference between vertical and
 * horizontal rasters. Every field starts from a default, so a JSON source only needs the values it
 * changes, and Jackson skips unknown properties when reading it. Setters store values as given,
 * without range checks.
 */
package com.lorriria.ns.symbology;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuarkDefinition {
    public static final float DEFAULT_MIN_CODE_WIDTH = 10.7f;
    public static final float DEFAULT_MAX_CODE_WIDTH = 14.4f;
    public static final float DEFAULT_MIN_CODE_HEIGHT = 3.5f;
    public static final float DEFAULT_MAX_CODE_HEIGHT = 4.7f;
    public static final float DEFAULT_MIN_DOT_SIZE = 0.35f;
    public static final float DEFAULT_MAX_DIFF_RATIO_BETWEEN_VERTICAL_AND_HORIZONTAL_RASTERS = 0.25f;

    /**
     * Defaults give a 24 by 8 matrix; the setters accept any int, including zero or negative
     * values.
     */
    private int matrixWidth = 24;
    private int matrixHeight = 8;

    private float minCodeWidthInMm = DEFAULT_MIN_CODE_WIDTH;
    private float maxCodeWidthInMm = DEFAULT_MAX_CODE_WIDTH;
    private float minCodeHeightInMm = DEFAULT_MIN_CODE_HEIGHT;
    private float maxCodeHeightInMm = DEFAULT_MAX_CODE_HEIGHT;
    private float dotsMinSizeInMm = DEFAULT_MIN_DOT_SIZE;
    private float maxVerticalHorizontalRasterDifferenceInPercentComparedToBiggest = DEFAULT_MAX_DIFF_RATIO_BETWEEN_VERTICAL_AND_HORIZONTAL_RASTERS;

    public int getMatrixWidth() {
        return this.matrixWidth;
    }

    public int getMatrixHeight() {
        return this.matrixHeight;
    }

    public float getMinCodeWidthInMm() {
        return this.minCodeWidthInMm;
    }

    public float getMaxCodeWidthInMm() {
        return this.maxCodeWidthInMm;
    }

    /**
     * Midpoint of the width range; with the defaults, (10.7 + 14.4) / 2 gives about 12.55. The
     * result is the same whichever of the two bounds is larger.
     */
    public float getAverageCodeWidthInMm() {
        return (minCodeWidthInMm + maxCodeWidthInMm) / 2;
    }

    /**
     * Same midpoint rule for height: the defaults give (3.5 + 4.7) / 2, about 4.1.
     */
    public float getAverageCodeHeightInMm() {
        return (minCodeHeightInMm + maxCodeHeightInMm) / 2;
    }

    public float getMinCodeHeightInMm() {
        return this.minCodeHeightInMm;
    }

    public float getMaxCodeHeightInMm() {
        return this.maxCodeHeightInMm;
    }

    public float getDotsMinSizeInMm() {
        return this.dotsMinSizeInMm;
    }

    public float getMaxVerticalHorizontalRasterDifferenceInPercentComparedToBiggest() {
        return this.maxVerticalHorizontalRasterDifferenceInPercentComparedToBiggest;
    }

    public void setMatrixWidth(int matrixWidth) {
        this.matrixWidth = matrixWidth;
    }

    public void setMatrixHeight(int matrixHeight) {
        this.matrixHeight = matrixHeight;
    }

    public void setMinCodeWidthInMm(float minCodeWidthInMm) {
        this.minCodeWidthInMm = minCodeWidthInMm;
    }

    public void setMaxCodeWidthInMm(float maxCodeWidthInMm) {
        this.maxCodeWidthInMm = maxCodeWidthInMm;
    }

    public void setMinCodeHeightInMm(float minCodeHeightInMm) {
        this.minCodeHeightInMm = minCodeHeightInMm;
    }

    public void setMaxCodeHeightInMm(float maxCodeHeightInMm) {
        this.maxCodeHeightInMm = maxCodeHeightInMm;
    }

    public void setDotsMinSizeInMm(float dotsMinSizeInMm) {
        this.dotsMinSizeInMm = dotsMinSizeInMm;
    }

    /**
     * Replaces the default of 0.25 with the value as given.
     */
    public void setMaxVerticalHorizontalRasterDifferenceInPercentComparedToBiggest(float maxVerticalHorizontalRasterDifferenceInPercentComparedToBiggest) {
        this.maxVerticalHorizontalRasterDifferenceInPercentComparedToBiggest = maxVerticalHorizontalRasterDifferenceInPercentComparedToBiggest;
    }
}
