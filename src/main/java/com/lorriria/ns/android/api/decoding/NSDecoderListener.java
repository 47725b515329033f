/*
 * Callback that reports a decoded signature code as text, or a decoding failure.
 */
package com.lorriria.ns.android.api.decoding;

public interface NSDecoderListener {

	void onDecodingResult(String decodedNativeSignatureCode);

	void onDecodingFailed();

}
