/*
 * Computes a rectangle centred on the screen for OCR. The static divisors are public and mutable,
 * so changing them affects every later call.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.ns.geometry.IntRectangle;

public enum OcrRoiTool {
	INSTANCE;

	public static int proportionOfScreenHeight = 9;
	public static int proportionOfScreenWidth = 3;

	/**
	 * Width is divided by proportionOfScreenHeight and height by proportionOfScreenWidth. For
	 * example, 1080x1920 gives 120x640 placed at (480, 640).
	 */
	public IntRectangle getOcrRoi(int screenWidth, int screenHeight) {
		int roiWidth = screenWidth / proportionOfScreenHeight;
		int roiHeight = screenHeight / proportionOfScreenWidth;
		return new IntRectangle(screenWidth / 2 - roiWidth / 2, screenHeight / 2 - roiHeight / 2, roiWidth, roiHeight);
	}
}
