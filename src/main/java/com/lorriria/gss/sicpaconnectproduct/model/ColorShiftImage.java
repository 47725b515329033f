/*
 * Pairs an image string with a list of RegexWiseColorShift entries. Both are plain fields with a
 * getter and setter, and the list is null until it is set.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import java.util.ArrayList;

public class ColorShiftImage {
    private String colorShiftImage;
    private ArrayList<RegexWiseColorShift> regexWiseColorShift;

    public String getColorShiftImage() {
        return colorShiftImage;
    }

    public void setColorShiftImage(String colorShiftImage) {
        this.colorShiftImage = colorShiftImage;
    }

    public ArrayList<RegexWiseColorShift> getRegexWiseColorShift() {
        return regexWiseColorShift;
    }

    public void setRegexWiseColorShift(ArrayList<RegexWiseColorShift> regexWiseColorShift) {
        this.regexWiseColorShift = regexWiseColorShift;
    }
}
