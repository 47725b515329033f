/*
 * Deflates a whole byte array into zlib-format bytes in memory.
 */
package com.lorriria.ns.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Deflate (zlib) compression of byte arrays.
 */
public final class CompressionUtils {

	private CompressionUtils() {
	}

	public static byte[] compress(byte[] data) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
			deflater.write(data);
		}
		// The buffer is read only after try-with-resources closes the deflater, which writes the
		// final block.
		return out.toByteArray();
	}
}
