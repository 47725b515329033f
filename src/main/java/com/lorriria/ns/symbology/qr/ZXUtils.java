/*
 * Converts ZXing module matrices, or a flat boolean grid, into BinaryPixelsSource images. Each
 * image starts all white, and every set module becomes a black pixel at the same (x, y).
 */
package com.lorriria.ns.symbology.qr;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.lorriria.ns.image.source.BinaryPixelsSource;

public class ZXUtils {

	public static BinaryPixelsSource bitMatrixToBinaryPixelsSource(BitMatrix bitMatrix) {
		BinaryPixelsSource binaryPixelsSource = BinaryPixelsSource.newWhiteInstance(bitMatrix.getWidth(),
				bitMatrix.getHeight());
		for (int y = 0; y < binaryPixelsSource.getHeight(); y++) {
			for (int x = 0; x < binaryPixelsSource.getWidth(); x++) {
				// BitMatrix.get takes column first, which matches the x, y order of setBlack.
				if (bitMatrix.get(x, y)) {
					binaryPixelsSource.setBlack(x, y);
				}
			}
		}
		return binaryPixelsSource;
	}

	public static BinaryPixelsSource byteMatrixToBinaryPixelsSource(ByteMatrix byteMatrix) {
		int width = byteMatrix.getWidth();
		int height = byteMatrix.getHeight();
		byte[][] source = byteMatrix.getArray();
		BinaryPixelsSource binaryPixelsSource = BinaryPixelsSource.newWhiteInstance(width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Only the value 1 turns black. Zero and any other value, such as the -1 that
				// ZXing uses for an unset cell, stay white.
				if (source[y][x] == 1) {
					binaryPixelsSource.setBlack(x, y);
				}
			}
		}
		return binaryPixelsSource;
	}

	public static BinaryPixelsSource bitMatrixToBinaryPixelsSource(boolean[] source, int width, int height) {
		BinaryPixelsSource binaryPixelsSource = BinaryPixelsSource.newWhiteInstance(width, height);
		for (int y = 0; y < binaryPixelsSource.getHeight(); y++) {
			for (int x = 0; x < binaryPixelsSource.getWidth(); x++) {
				// The grid is read row-major with width entries per row. The source must hold at
				// least width × height entries, or the loop throws ArrayIndexOutOfBoundsException.
				if (source[y * width + x]) {
					binaryPixelsSource.setBlack(x, y);
				}
			}
		}
		return binaryPixelsSource;
	}

}
