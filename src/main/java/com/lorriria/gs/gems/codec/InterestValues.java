/*
 * Holds one named, coloured set of annotations for a decoding step, tagged with a ValuesType that
 * says how to read it. The data is either a Vector of values or a byte map, depending on which
 * constructor is used, and the other stays null. The constructor without data leaves both null.
 */
package com.lorriria.gs.gems.codec;

import java.util.Vector;

public class InterestValues {
    public static enum ValuesType {
        NONE, IPOINT_DOT, IPOINT_CROSS, IPOINT_CIRCLE, FLOAT_ANGLE, FLOAT_RASTER, FPIXEL_DOT, IPIXEL_DOT, BYNARY_MAP, IPIXEL_VALUE, FLOAT_VECTOR, IPIXEL_CHAR
    }

    String name;
    int color;
    Vector values;
    private byte[] map = null;
    /**
     * Every constructor overwrites this default through the three-argument constructor, so NONE
     * appears only if passed in.
     */
    private ValuesType type = ValuesType.NONE;

    public InterestValues(String name, ValuesType type, int color) {
        this.name = name;
        this.type = type;
        this.color = color;

    }

    public byte[] getMap() {
        return map;
    }

    public InterestValues(String name, ValuesType type, int color, Vector values) {
        this(name, type, color);
        this.values = values;
    }

    public InterestValues(String name, ValuesType type, int color, byte[] map) {
        this(name, type, color);
        this.map = map;
    }

    public String getName() {
        return name;
    }

    public Vector getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public ValuesType getType() {
        return type;
    }

}
