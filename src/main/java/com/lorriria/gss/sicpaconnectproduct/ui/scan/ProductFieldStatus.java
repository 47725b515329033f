/*
 * Pairs each product field status with a value from 0 to 3 and a drawable resource id; NONE uses 0
 * for both, which is not a valid resource id.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import com.lorriria.gss.sicpaconnectproduct.R;

public enum ProductFieldStatus {

    NONE(0, 0),
    REPORTED(1, R.drawable.cross_swiped),
    VERIFIED(2, R.drawable.tick_swipe),
    ACTIONABLE(3, R.drawable.product_swipe_icon);

    private int value;
    private int drawableID;

    private ProductFieldStatus(int value, int drawableID) {
        this.value = value;
        this.drawableID = drawableID;
    }

    public int getDrawableID() {
        return drawableID;
    }

    public int getValue() {
        return value;
    }
}
