/*
 * Custom quark view finder: it reports the visor size as a fraction of the canvas for each
 * substrate and paints the finder from the canvas size, substrate and status.
 */
package com.lorriria.ns.android.api.scanning.ui;

import android.graphics.Canvas;

import com.lorriria.ns.android.api.scanning.QuarkSubstrate;

public interface QuarkViewFinderCustomization extends ViewFinderCustomization {

	float getActualVisorSizeRatioOfFullCanvas(QuarkSubstrate quarkSubstrate);

	void drawViewFinder(Canvas canvas, int canvasWidth, int canvasHeight, QuarkSubstrate quarkSubstrate,
	                    ScanningStatus scanningStatus);
}
