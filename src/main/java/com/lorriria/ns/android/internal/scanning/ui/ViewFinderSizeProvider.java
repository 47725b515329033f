/*
 * Supplies the viewfinder size, the symbol to detect and whether to show the viewfinder, and tells
 * a set listener when the viewfinder changes.
 */
package com.lorriria.ns.android.internal.scanning.ui;

import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.geometry.IntDimension;

public interface ViewFinderSizeProvider {
    interface ViewFinderSizeListener {
        void onViewFinderChanged();
    }

    DetectableSymbol getDetectableSymbol();
    IntDimension getViewFinderSize();
    void setListener(ViewFinderSizeListener listener);
    boolean showViewFinder();
}
