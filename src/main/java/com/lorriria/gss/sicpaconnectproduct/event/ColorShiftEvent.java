package com.lorriria.gss.sicpaconnectproduct.event;

/**
 * The user's answer to the colour-shift check: whether the stamp changed colour.
 */
public class ColorShiftEvent {

    /**
     * True when the user answered that the stamp did change colour.
     */
    private final boolean colorShift;

    public ColorShiftEvent(boolean colorShift) {
        this.colorShift = colorShift;
    }

    public boolean isColorShift() {
        return colorShift;
    }
}
