/*
 * Contract for turning byte arrays into Base64 text and back.
 */
package com.lorriria.ns.encoding;

public interface Base64AbstractTool {

	public byte[] decodeBase64(String v);

	public String encodeBase64(byte[] v);

}
