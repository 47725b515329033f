package com.lorriria.ns.android.api.decoding;

import com.lorriria.ns.android.api.reports.NSScanningReport;

/**
 * Implementations send the result to the listener, not as a return value.
 */
public interface NSDecoder<NS_DECODING_LISTENER extends NSDecoderListener> {

	/**
	 * Decodes the fingerprint of the given scanning report. The result is delivered to the listener.
	 */
	void decode(NSScanningReport scanningReport, NS_DECODING_LISTENER listenerToDefine);
	
}
