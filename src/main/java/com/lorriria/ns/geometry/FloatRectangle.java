/*
 * Immutable rectangle in float coordinates, given by its top-left corner and its size. Jackson
 * builds it through the annotated constructor from the JSON properties x, y, width and height, and
 * it can test whether a point lies outside it.
 */
package com.lorriria.ns.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class FloatRectangle {

    private final float x;
    private final float y;
    private final float width;
    private final float height;

    @JsonCreator
    public FloatRectangle(@JsonProperty("x") float x, @JsonProperty("y") float y, @JsonProperty("width") float width,
                          @JsonProperty("height") float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The edges (x + width, y + height) count as inside.
     */
    public boolean isOutside(FloatPoint p) {
        // A point beyond any single edge is outside; e.g. with x 0 and width 10, p.x 10 is inside
        // and 10.5 outside. A NaN coordinate fails every comparison and so counts as inside.
        return p.x < x || p.y < y || p.x > x + width || p.y > y + height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ')';
    }
}
