/*
 * Packs a binary image into bytes and back. The stream is two big-endian ints, width then height,
 * followed by one bit per pixel in column order (x outer, y inner), most significant bit first,
 * where a set bit means white. Both loops must keep that same order.
 */
package com.lorriria.ns.image.serializer;

import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.source.BinaryPixelsSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public enum ImagesSerializer {

	INSTANCE;

	public byte[] toBytes(BinaryImage img) {
		ByteBuffer bb = ByteBuffer
				.allocate((int) Math.ceil(img.getWidth() * img.getHeight() / 8.0) + (2 * 4));
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.putInt(img.getWidth());
		bb.putInt(img.getHeight());
		int i = 0;
		byte b = 0;
		for (int j = 0; j < img.getWidth(); j++) {
			for (int k = 0; k < img.getHeight(); k++) {
				if (img.isWhite(j, k)) {
					b = setBit(b, i);
				}
				if (++i == Byte.SIZE) {
					i = 0;
					bb.put(b);
					b = 0;
				}
			}
		}
		// Writes the last, partly filled byte; its unused low bits stay zero.
		if (i != 0) {
			bb.put(b);
		}
		return bb.array();
	}

	public BinaryImage getBinaryImageFromBytes(byte[] content) {
		ByteBuffer bb = ByteBuffer.wrap(content);
		bb.order(ByteOrder.BIG_ENDIAN);
		int width = bb.getInt();
		int height = bb.getInt();
		BinaryPixelsSource binaryImage = BinaryPixelsSource.newBlackInstance(width, height);
		int i = 0;
		byte b = 0;
		for (int j = 0; j < width; j++) {
			for (int k = 0; k < height; k++) {
				if (i == 0) {
					b = bb.get();
				}
				if (bitIsSet(b, i)) {
					binaryImage.setWhite(j, k);
				}
				if (++i == Byte.SIZE) {
					i = 0;
				}
			}
		}
		return binaryImage;
	}

	private boolean bitIsSet(byte b, int i) {
		byte val = (byte) (1 << (Byte.SIZE - 1 - i));
		return (b & val) == val;
	}

	private byte setBit(byte b, int i) {
		return (byte) (b | (1 << (Byte.SIZE - 1 - i)));
	}

}
