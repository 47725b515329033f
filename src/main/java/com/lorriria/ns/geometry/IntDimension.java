/*
 * Immutable integer width and height pair with exact equality, parsing from "w h" text and
 * conversion to an IntPoint.
 */
package com.lorriria.ns.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Dimension composed of 2 integer values : width and height.
 */
public final class IntDimension {

    private final int width;
    private final int height;

    @JsonCreator
    public IntDimension(@JsonProperty("width") int width, @JsonProperty("height") int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Width is passed as the first and height as the second IntPoint constructor argument.
     */
    public IntPoint asIntPoint() {
        return new IntPoint(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Parses the first two whitespace-separated tokens as ints, so "12 7" gives (12, 7); a decimal
     * token such as "12.5", a single token or a null string prints the stack trace and returns
     * null.
     */
    public static IntDimension fromString(String str) {
        try {
            String[] dims = str.trim().split("[\t ]+");
            int w = Integer.parseInt(dims[0]);
            int h = Integer.parseInt(dims[1]);
            return new IntDimension(w, h);
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IntDimension dim = (IntDimension) o;

        if (width != dim.width || height != dim.height) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Computes width + 37 * height, e.g. (2, 3) gives 113; casting the long sum back to int
        // keeps the low 32 bits, the same result int overflow would give.
        return (int) ((long) width + (long) height * 37);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("(width: ");
        sb.append(width);
        sb.append(", height: ");
        sb.append(height);
        sb.append(')');
        return sb.toString();
    }
}
