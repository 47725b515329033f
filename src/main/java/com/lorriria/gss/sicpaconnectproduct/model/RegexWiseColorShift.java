package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * A colour-shift image for the codes that match a regex.
 */
public class RegexWiseColorShift {

    private String regex;
    private String colorShiftImage;


}
