package com.lorriria.gssd.ssavp.scanner2.internal;

import android.util.Size;

import java.util.Comparator;

/**
 * Orders sizes by pixel area; the long products keep large sizes from overflowing int.
 */
class AreaComparator implements Comparator<Size> {
    @Override
    public int compare(Size lhs, Size rhs) {
        // We cast here to ensure the multiplications won't overflow
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                (long) rhs.getWidth() * rhs.getHeight());
    }
}
