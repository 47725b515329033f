/*
 * Describes the four Bayer mosaic layouts by their repeating 2x2 color cell, with the top-left
 * color first. The constructor stores the cell and scans it once to record where each color sits,
 * so getColor and the offset getters only read state fixed when the enum is created.
 * NOT_APPLICABLE has no colors, so its offsets stay null and getColor returns null.
 */
package com.lorriria.ns.image;

import com.lorriria.ns.geometry.IntPoint;

/**
 * this enum represents the rgb color at the top left of a Bayer pattern, as well as the relative position of the
 * pixels to read to get a particular color.
 */
public enum BayerPattern {

    NOT_APPLICABLE(null, null, null, null),
    RGGB(RGBColor.RED, RGBColor.GREEN, RGBColor.GREEN, RGBColor.BLUE),
    GRBG(RGBColor.GREEN, RGBColor.RED, RGBColor.BLUE, RGBColor.GREEN),
    GBRG(RGBColor.GREEN, RGBColor.BLUE, RGBColor.RED, RGBColor.GREEN),
    BGGR(RGBColor.BLUE, RGBColor.GREEN, RGBColor.GREEN, RGBColor.RED);

    private IntPoint redOffset;
    private IntPoint green1Offset;
    private IntPoint green2Offset;
    private IntPoint blueOffset;

    private final RGBColor[][] pattern;

    BayerPattern(RGBColor a, RGBColor b, RGBColor c, RGBColor d) {
        // Arguments fill the cell row by row: a and b form the top row, c and d the bottom row.
        this.pattern = new RGBColor[][]{{a, b}, {c, d}};

        // Switching on a null color throws, so the empty layout has to stop here.
        if (pattern[0][0] == null) {
            // no fancy computation needed
            return;
        }

        // Scanning rows before columns makes green1 the first green in reading order; for GRBG,
        // green1 is (0,0) and green2 is (1,1).
        boolean green1DoneFlag = false;
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 2; column++) {
                switch (pattern[row][column]) {
                    case GREEN: {
                        if (!green1DoneFlag) {
                            // IntPoint takes the column first, so every offset is (x, y).
                            green1Offset = new IntPoint(column, row);
                            green1DoneFlag = true;
                        } else {
                            green2Offset = new IntPoint(column, row);
                        }
                    }
                    break;
                    case BLUE: {
                        blueOffset = new IntPoint(column, row);
                    }
                    break;
                    case RED: {
                        redOffset = new IntPoint(column, row);
                    }
                    break;
                    default:
                        break;
                }

            }
        }
    }

    public RGBColor getColor(int x, int y) {
        // Only the parity of each coordinate matters: for RGGB, pixel (3, 2) reads pattern[0][1],
        // which is GREEN.
        return pattern[y & 1][x & 1];
    }

    public IntPoint getRedOffset() {
        return redOffset;
    }

    public IntPoint getGreen1Offset() {
        return green1Offset;
    }

    public IntPoint getGreen2Offset() {
        return green2Offset;
    }

    public IntPoint getBlueOffset() {
        return blueOffset;
    }
}
