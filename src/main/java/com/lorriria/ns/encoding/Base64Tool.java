/*
 * Singleton backed by java.util.Base64's basic encoder and decoder, which add no line breaks;
 * decoding throws IllegalArgumentException on malformed input.
 */
package com.lorriria.ns.encoding;

import java.util.Base64;

public enum Base64Tool implements Base64AbstractTool {
	INSTANCE;

	@Override
	public byte[] decodeBase64(String v) {
		return Base64.getDecoder().decode(v);
	}

	@Override
	public String encodeBase64(byte[] v) {
		return Base64.getEncoder().encodeToString(v);
	}

}
