/*
 * Receives intermediate diagnostic callbacks identified by decoder index and iteration index.
 */
package com.lorriria.ns.decoding;

public interface DecodingProgressiveListener {

	void onQuarkIntermediaryDiagnostic(int decoderIndex, int iterationIndex);
}
