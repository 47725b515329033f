/*
 * Immutable float x and y position, readable through public final fields or getters, parsed from
 * "x y" text, convertible to a FloatDimension and compared exactly on both coordinates.
 */
package com.lorriria.ns.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 *
 * Connotes a position in an 2-Dimensional image (a location in a matrix).
 *
 */
public final class FloatPoint {

	public final float y;
    public final float x;

    @JsonCreator
    public FloatPoint(@JsonProperty("x") float x, @JsonProperty("y") float y) {
	    this.x = x;
        this.y = y;
    }

    /**
     * Origin point (0, 0).
     */
    public FloatPoint() {
        this.x = 0;
        this.y = 0;
    }

    /**
     * Same parsing rules as FloatDimension.fromString: the first two whitespace-separated tokens
     * are used, and any failure prints the stack trace and returns null.
     */
    public static FloatPoint fromString(String str) {
        try {
            String[] points = str.trim().split("[\t ]+");
            float x = Float.parseFloat(points[0]);
            float y = Float.parseFloat(points[1]);
            return new FloatPoint(x, y);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * x becomes the width and y the height.
     */
    public FloatDimension asFloatDimension() {
        return new FloatDimension(x, y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public static double distance(FloatPoint p1, FloatPoint p2) {
        // Math.hypot gives the Euclidean distance without overflow in the intermediate squares;
        // e.g. (0, 0) to (3, 4) is 5.0.
        return Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }

    /**
     * hashCode is overridden below, so equal points hash alike in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FloatPoint point2d = (FloatPoint) o;

        if (x != point2d.x)
            return false;
        if (y != point2d.y)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Both 0.0f and -0.0f compare equal to 0.0f and hash to 0, keeping hashCode consistent
        // with equals for signed zeros.
        int result = (x == 0.0f ? 0 : Float.floatToIntBits(x));
        result = 31 * result + (y == 0.0f ? 0 : Float.floatToIntBits(y));
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("(x: ");
        sb.append(x);
        sb.append(", y: ");
        sb.append(y);
        sb.append(')');
        return sb.toString();
    }
}
