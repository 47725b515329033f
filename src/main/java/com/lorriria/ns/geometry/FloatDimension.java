/*
 * Immutable width and height pair of floats, built by Jackson through the annotated constructor or
 * parsed from text by fromString; equality compares both values exactly.
 */
package com.lorriria.ns.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Dimension composed of 2 float values : width and height.
 *
 */
public final class FloatDimension {

    private final float width;
    private final float height;

    @JsonCreator
    public FloatDimension(@JsonProperty("width") float width, @JsonProperty("height") float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Splits on runs of tabs or spaces after trimming, so "3.5  2" gives (3.5, 2.0); extra tokens
     * are ignored, and a null string, a single token or an unparsable number prints the stack
     * trace and returns null.
     */
    public static FloatDimension fromString(String str) {
        try {
            String[] dims = str.trim().split("[\t ]+");
            float w = Float.parseFloat(dims[0]);
            float h = Float.parseFloat(dims[1]);
            return new FloatDimension(w, h);
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FloatDimension dim = (FloatDimension) o;

        // Exact float comparison, so a NaN component makes two distinct instances unequal.
        if (width != dim.width || height != dim.height) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the raw bit patterns as widthBits * 29 + heightBits, letting int overflow wrap.
        int code = Float.floatToIntBits(width);
        return (code * 29) + Float.floatToIntBits(height);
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
