/*
 * Stores a black-and-white image as packed bits, one per pixel at row-major index width * y + x,
 * where a set bit means black. Factories start all white or all black, wrap a given word array,
 * parse the comma-separated hex text that asString produces, or flatten a quaternary image.
 */
package com.lorriria.ns.image.source;

import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.QuaternaryImage;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Implementation of a black & white image.
 * The pixels array stores only bits, with values of BW pixels packed in int words.
 */
public final class BinaryPixelsSource extends PixelsSource implements BinaryImage {

	/**
	 * Word loc >>> 5 holds the pixel, at bit 31 - (loc & 31) counted from the low end, so pixel 33
	 * is word 1 with mask 0x40000000.
	 */
	private final int[] bits;

	public static BinaryPixelsSource newWhiteInstance(int width, int height) {
		return new BinaryPixelsSource(width, height, 0);
	}

	public static BinaryPixelsSource newBlackInstance(int width, int height) {
		return new BinaryPixelsSource(width, height, 0xFFFFFFFF);
	}

	/**
	 * Keeps the given array as the pixel store without checking its length, so later setBlack and
	 * setWhite write into that array.
	 */
	public static BinaryPixelsSource fromBitsRepresentation(int width, int height, int[] bits) {
		return new BinaryPixelsSource(width, height, bits);
	}

	public static BinaryPixelsSource fromString(String s) {
		StringTokenizer stk = new StringTokenizer(s, ",", false);
		int width = Integer.parseInt(stk.nextToken(), 16);
		int height = Integer.parseInt(stk.nextToken(), 16);
		// Reads at most width * height words, stopping early when the text holds fewer, as it
		// does for a compact bit array.
		int numWords = Math.min(checkedImageSize(width, height), stk.countTokens());
		int[] words = new int[numWords];
		for (int i = 0; i < numWords; i++) {
			// Parsed as long and then narrowed because asString emits negative words as eight hex
			// digits, such as ffffffff, which is beyond the int range of Integer.parseInt.
			words[i] = (int) Long.parseLong(stk.nextToken(), 16);
		}
		return new BinaryPixelsSource(width, height, words);
	}

	public static BinaryImage fromQuaternaryImage(QuaternaryImage source) {
		BinaryPixelsSource binaryImage =
				BinaryPixelsSource.newWhiteInstance(source.getWidth(), source.getHeight());
		for (int y = 0; y < binaryImage.height; y++) {
			for (int x = 0; x < binaryImage.width; x++) {
				// Both black states become black; white and white-modulated pixels stay white.
				if (source.isBlack(x, y) || source.isBlackModulated(x, y)) {
					binaryImage.setBlack(x, y);
				}
			}
		}
		return binaryImage;
	}

	/**
	 * Writes width, height and every stored word in hex, the text that fromString reads back.
	 */
	public String asString() {
		String s = Integer.toHexString(width) + "," + Integer.toHexString(height);
		for (int i = 0; i < bits.length; i++) {
			s += "," + Integer.toHexString(bits[i]);
		}
		return s;
	}

	private BinaryPixelsSource(int width, int height, int defaultValue) {
		super(width, height);
		bits = new int[checkedImageSize(this.width, this.height)];
		Arrays.fill(bits, defaultValue);
	}

	private BinaryPixelsSource(int width, int height, int[] bits) {
		super(width, height);
		this.bits = bits;
	}

	@Override
	public boolean isBlack(int x, int y) {
		int loc = width * y + x;
		return (bits[loc >>> 5] & (0x80000000 >>> (loc & 0x1F))) != 0;
	}

	@Override
	public boolean isWhite(int x, int y) {
		return !isBlack(x, y);
	}

	public PixelType getValue(int x, int y) {
		if (isBlack(x, y)) {
			return PixelType.BLACK;
		} else if (isWhite(x, y)) {
			return PixelType.WHITE;
		} else {
			throw new IllegalArgumentException("unknown pixel type");
		}
	}

	public void setBlack(int x, int y) {
		int loc = width * y + x;
		bits[loc >>> 5] |= 0x80000000 >>> (loc & 0x1F);
	}

	public void setWhite(int x, int y) {
		int loc = width * y + x;
		bits[loc >>> 5] &= ~(0x80000000 >>> (loc & 0x1F));
	}

	@Override
	public int[] asBits() {
		// Copies only the words the pixels occupy: a 10 x 10 image fills ceil(100 / 32) = 4 words.
		return Arrays.copyOf(bits, (int) Math.ceil(getWidth() * getHeight() / 32.0));
	}
}
