/*
 * Keeps one comparability flag per pixel in row-major order, defaulting to false. Reads outside
 * the image return false. setIsComparable indexes the array without a bounds check, so callers
 * must pass coordinates inside the image.
 */
package com.lorriria.ns.image.source;

import com.lorriria.ns.image.Image;

import java.util.Arrays;

public final class ModuleCheckerPixelsSource extends PixelsSource implements Image {

    private final boolean[] moduleIsComparable;

    /**
     * The given array is used directly and must hold at least width * height entries.
     */
    public ModuleCheckerPixelsSource(int width, int height, boolean[] moduleIsComparable) {
        super(width, height);
        this.moduleIsComparable = moduleIsComparable;
    }

    public ModuleCheckerPixelsSource(int width, int height) {
        super(width, height);
        moduleIsComparable = new boolean[width * height];
        Arrays.fill(moduleIsComparable, false);
    }

    public boolean isComparable(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return false;
        }
        int loc = width * y + x;
        return moduleIsComparable[loc];
    }

    public void setIsComparable(int x, int y, boolean b) {
        int loc = width * y + x;
        moduleIsComparable[loc] = b;
    }

    @Override
    public boolean isInside(int x, int y) {
        return (x >= 0 && y >= 0 && x < width && y < height);
    }

}
