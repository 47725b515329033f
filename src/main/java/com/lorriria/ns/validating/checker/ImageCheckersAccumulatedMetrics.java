/*
 * Holds an optional region of interest with its maximum and minimum values as plain mutable
 * fields; each starts null and stays null until its setter runs, so readers must allow for unset
 * values.
 */
package com.lorriria.ns.validating.checker;

import com.lorriria.ns.geometry.IntRectangle;

public class ImageCheckersAccumulatedMetrics {

    private IntRectangle roi = null;
    private Integer roiMaxValue = null;
    private Integer roiMinValue = null;

    public IntRectangle getRoi() {
        return roi;
    }

    public Integer getRoiMaxValue() {
        return roiMaxValue;
    }

    public Integer getRoiMinValue() {
        return roiMinValue;
    }

    public void setRoi(IntRectangle roi) {
        this.roi = roi;
    }

    public void setRoiMaxValue(Integer roiMaxValue) {
        this.roiMaxValue = roiMaxValue;
    }

    public void setRoiMinValue(Integer roiMinValue) {
        this.roiMinValue = roiMinValue;
    }
}
