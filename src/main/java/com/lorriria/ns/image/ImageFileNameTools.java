/*
 * Encodes a Bayer layout, a bit depth and a shift flag into a PNG file name suffix, and parses
 * them back with one regular expression. Generation returns only the suffix, so RGGB, 10 bits,
 * shifted gives "_RGGB10l", and the caller must append the .png extension for the name to parse.
 * When iOSImages is set, names must still match the raw pattern, but the parsers return fixed
 * values instead of the captured groups.
 */
package com.lorriria.ns.image;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * this class help to generate filenames that have information embedded in them and get the information back
 */
public enum ImageFileNameTools {

    INSTANCE;
    boolean iOSImages = false;

    private final String patternString = ".*_(RGGB|GRBG|GBRG|BGGR)(\\d\\d?)([rl])\\.(png|PNG)";
    private final String patternStringIos = ".*\\.(png|PNG)";

    private final Pattern pattern = Pattern.compile(patternString);

    public String generatePngRawFileNameSuffix(BayerPattern bayerPattern, int bitsCount, boolean isShifted) {
        String shiftSuffix = isShifted ? "l" : "r";
        return "_" + bayerPattern + bitsCount + shiftSuffix;
    }

    public int countBits(int levelValue) {
        // Yields floor(log2(v)) + 1, the bits needed to hold v: a white level of 4095 gives 11.99
        // and so 12. The value must be positive.
        double count = Math.log(levelValue) / Math.log(2);
        return ((int) (count + 1));
    }

    public boolean isRawPngFileName(String fileName) {
        return pattern.matcher(fileName).matches();
    }

    public BayerPattern getPayerPatternFromRawPngFileName(String fileName) {
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.matches()) {
            return BayerPattern.valueOf(!iOSImages ? matcher.group(1) : "RGGB");
        } else {
            // Across the three parsers, a name that does not match gives NOT_APPLICABLE, 0 bits
            // and not shifted.
            return BayerPattern.NOT_APPLICABLE;
        }
    }

    public int getBitsCountFromRawPngFileName(String fileName) {
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.matches()) {
            String bitsAsString = !iOSImages ? matcher.group(2) : "14";
            System.out.println(bitsAsString);
            return Integer.parseInt(bitsAsString);
        } else {
            return 0;
        }
    }

    public boolean getIsShiftedFromRawPngFileName(String fileName) {
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.matches()) {
            return "l".equals(!iOSImages ? matcher.group(3) : "r");
        } else {
            return false;
        }
    }

}
