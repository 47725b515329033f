/*
 * Renders text or raw bytes as a symbol image at a given version.
 */
package com.lorriria.ns.code2d;

import com.lorriria.ns.image.BinaryImage;

public interface SymbologyEncoder {

	public BinaryImage encodeText(String version, String data);

	public BinaryImage encodeRaw(String version, byte[] data);

}
