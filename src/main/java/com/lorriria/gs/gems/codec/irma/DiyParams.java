/*
 * Mutable holder of settings for the DIY-area check: decoding and DIY colour channels, code grid
 * size, printer and halftone geometry, and DIY areas in millimetres. Each value has a typed
 * setter, and most also have a String overload that parses the text and leaves the field unchanged
 * when given null; malformed text throws the parse or valueOf exception instead.
 */
package com.lorriria.gs.gems.codec.irma;

import com.lorriria.gs.gems.codec.image.ColorChannel;

/**
 * Parameters for DIY area checking
 */
public class DiyParams {

    /**
     * Defaults to RED, while the DIY channel below defaults to BLUE.
     */
    private ColorChannel decodingChannel = ColorChannel.RED;

    /**
     * Stays -1 until setCodeRows is called; codeColumns works the same way.
     */
    private int codeRows = -1;

    private int codeColumns = -1;

    /**
     * Package-private like the float settings below, so classes in this package can read and write
     * it without the accessors; it starts false and the floats start at 0.
     */
    boolean diyCheckRequired = false;

    /**
     * Nominal printer resolution, DPI
     */
    float printerDpi;

    /**
     * Printer dots per module.
     */
    float printerDotsPerModule;

    /**
     * Halftone line frequency, LPI
     */
    float halftoneLineationLpi;

    /**
     * Nominal halftone design angle, degrees
     */
    float halftoneAngleDegrees;

    /**
     * DIY areas in millimeters
     */
    float[][] diyAreas;

    private ColorChannel diyChannel = ColorChannel.BLUE;


    public ColorChannel getDecodingChannel() {
        return this.decodingChannel;
    }

    public void setDecodingChannel(
        final ColorChannel channel) {
        this.decodingChannel = channel;
    }

    /**
     * ColorChannel.valueOf needs the exact constant name, such as RED; any other text throws
     * IllegalArgumentException.
     */
    public void setDecodingChannel(final String name) {
        if (name != null) {
            setDecodingChannel(ColorChannel.valueOf(name));
        }
    }

    /**
     * Rows number
     */
    public int getCodeRows() {
        return this.codeRows;
    }

    public void setCodeRows(
        final int rows) {
        this.codeRows = rows;
    }

    /**
     * Columns number
     */
    public int getCodeColumns() {
        return this.codeColumns;
    }

    public void setCodeColumns(
        final int columns) {
        this.codeColumns = columns;
    }

    /**
     * Whether the DIY check is required
     */
    public boolean isDiyCheckRequired() {
        return this.diyCheckRequired;
    }

    public void setDiyCheckRequired(
        final boolean diyCheckRequired) {
        this.diyCheckRequired = diyCheckRequired;
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any case; any other non-null text sets
     * false rather than failing.
     */
    public void setDiyCheckRequired(final String value) {
        if (value != null) {
            setDiyCheckRequired(Boolean.parseBoolean(value));
        }
    }

    public float getPrinterDpi() {
        return this.printerDpi;
    }

    public void setPrinterDpi(
        final float printerDpi) {
        this.printerDpi = printerDpi;
    }

    public void setPrinterDpi(final String value) {
        if (value != null) {
            // Parsed as a double and narrowed to float, so both "600" and "599.5" are accepted.
            setPrinterDpi((float) Double.parseDouble(value));
        }
    }

    public float getPrinterDotsPerModule() {
        return this.printerDotsPerModule;
    }

    public void setPrinterDotsPerModule(
        final float dotsPerModule) {
        this.printerDotsPerModule = dotsPerModule;
    }

    public void setPrinterDotsPerModule(final String value) {
        if (value != null) {
            // Integer.parseInt rejects fractional text such as "2.5" with NumberFormatException,
            // although the field is a float.
            setPrinterDotsPerModule(Integer.parseInt(value));
        }
    }

    public float getHalftoneLineationLpi() {
        return this.halftoneLineationLpi;
    }

    public void setHalftoneLineationLpi(
        final float halftoneLineationLpi) {
        this.halftoneLineationLpi = halftoneLineationLpi;
    }

    public void setHalftoneLineationLpi(final String value) {
        if (value != null) {
            setHalftoneLineationLpi((float) Double.parseDouble(value));
        }
    }

    public float getHalftoneAngleDegrees() {
        return this.halftoneAngleDegrees;
    }

    public void setHalftoneAngleDegrees(
        final float halftoneAngleDegrees) {
        this.halftoneAngleDegrees = halftoneAngleDegrees;
    }

    public void setHalftoneAngleDegrees(final String value) {
        if (value != null) {
            setHalftoneAngleDegrees((float) Double.parseDouble(value));
        }
    }

    public float[][] getDiyAreas() {
        return this.diyAreas;
    }

    public void setDiyAreas(
        final float[][] corner) {
        // Stores the caller's array itself, so later changes to it show through getDiyAreas.
        this.diyAreas = corner;
    }

    /**
     * Returns the channel last given to setDiyChannel, BLUE if none was.
     */
    public ColorChannel getDiyhannel() {
        return this.diyChannel;
    }

    public void setDiyChannel(
        final ColorChannel channel) {
        this.diyChannel = channel;
    }

    public void setDiyChannel(final String channelName) {
        if (channelName != null) {
            setDiyChannel(ColorChannel.valueOf(channelName));
        }
    }

};
