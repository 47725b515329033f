/*
 * Exposes the scanner view's size and whether it is fully on screen.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.ns.geometry.IntDimension;

public interface NSScannerView {
	IntDimension getSize();

	boolean isFullyOnScreen();
}
