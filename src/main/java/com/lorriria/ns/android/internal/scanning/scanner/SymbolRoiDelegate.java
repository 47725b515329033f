/*
 * Supplies the pixel density, symbol ROI and ROI alignment for a given image size to the frame
 * pixel sources.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.ns.geometry.IntRectangle;

public interface SymbolRoiDelegate {
	Float getImagePixelsPerMillimeters(int width, int height);

	IntRectangle getSymbolRoi(int width, int height);

	Boolean isRoiAlignedWithSymbol();
}
