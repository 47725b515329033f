/*
 * Setters for the scanner's detectable symbol and Quark substrate; the symbol getter is
 * deprecated.
 */
package com.lorriria.ns.android.api.scanning;

public interface NsScannerLiveConfig {

	void setDetectableSymbol(DetectableSymbol detectableSymbol);

	@Deprecated
	DetectableSymbol getDetectableSymbol();

	void setQuarkSubstrate(QuarkSubstrate substrate);

}
