/*
 * Immutable integer rectangle given by its top-left corner and size, built directly or by Jackson
 * from x, y, width and height properties. toString and toCompactString write two text forms that
 * fromString reads back. Other methods test point containment and make a copy with every field
 * rounded down to an even value.
 */
package com.lorriria.ns.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class IntRectangle {

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    @JsonCreator
    public IntRectangle(@JsonProperty("x") int x, @JsonProperty("y") int y, @JsonProperty("width") int width,
                        @JsonProperty("height") int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Each value is adjusted on its own, so (3, 5) sized 7 by 4 becomes (2, 4) sized 6 by 4.
     */
    public IntRectangle makeEvenRectangle() {
        return new IntRectangle(makeEvenCoordinate(x), makeEvenCoordinate(y), makeEvenCoordinate(width),
                makeEvenCoordinate(height));
    }

    /**
     * Text starting with the class name is read as toString output and anything else as the
     * compact form; any failure, null input included, prints the stack trace and returns null
     * instead of throwing.
     */
    public static IntRectangle fromString(String s) {
        try {
            if (s.startsWith("IntRectangle")) { // means that it is result of toString()
                return parseResultOfToString(s);
            } else { // means that it is result of toCompactString()
                // Runs of spaces or tabs separate the numbers, and tokens past the fourth are
                // ignored.
                final String[] separatedCoordinates = s.trim().split("[\t ]+");
                final int x = Integer.parseInt(separatedCoordinates[0]);
                final int y = Integer.parseInt(separatedCoordinates[1]);
                final int width = Integer.parseInt(separatedCoordinates[2]);
                final int height = Integer.parseInt(separatedCoordinates[3]);
                return new IntRectangle(x, y, width, height);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * @return the string compatible to the result returned by method {@code #fromString()}
     */
    public String toCompactString() {
        return "" + getX() + " " + getY() + " " + getWidth() + " " + getHeight();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public IntPoint getPosition() {
        return new IntPoint(x, y);
    }

    public IntDimension getDimension() {
        return new IntDimension(width, height);
    }

    /**
     * Left and top edges are inclusive, right and bottom exclusive: with x 0 and width 10, 9 is
     * inside and 10 is not.
     */
    public boolean isInside(int x, int y) {
        return x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height;
    }

    public boolean isOutside(int x, int y) {
        return !isInside(x, y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final IntRectangle rectangle = (IntRectangle) o;
        return !(x != rectangle.x || y != rectangle.y ||
                width != rectangle.width || height != rectangle.height);
    }

    @Override
    public int hashCode() {
        long bigInt = (long) getX() + 37 * getY() + 43 * getWidth() + 47 * getHeight();
        return (int) ((bigInt >> 32) ^ bigInt);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ")";
    }

    private static IntRectangle parseResultOfToString(final String s) {
        // following the result of method #toString() use symbols :, , and ) as delimiters
        final String[] separatedParts = s.split(":|,|\\)");
        final int x = Integer.parseInt(separatedParts[1].trim());
        final int y = Integer.parseInt(separatedParts[3].trim());
        final int width = Integer.parseInt(separatedParts[5].trim());
        final int height = Integer.parseInt(separatedParts[7].trim());
        return new IntRectangle(x, y, width, height);
    }

    private static int makeEvenCoordinate(int coordinate) {
        // The low bit is also set for negative odd values, so odd numbers move down: 7 becomes 6
        // and -3 becomes -4.
        return (coordinate & 1) == 1 ? coordinate - 1 : coordinate;
    }
}
