package com.lorriria.ns.symbology.qr;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;

/**
 * Reads the format information of a sampled QR symbol (one bit per module, as read, before
 * unmasking).
 */
public final class QrInfosReader {

	/**
	 * XOR mask the QR standard puts over every format code word.
	 */
	private static final int FORMAT_INFO_MASK = 0x5412;
	private static final int BCH_GENERATOR = 0x537;

	private QrInfosReader() {
	}

	/**
	 * Takes the nearest valid code to either copy of the 15 format bits (at most 3 bits wrong).
	 *
	 * @return the 5 format bits: error correction level bits in bits 3-4, mask pattern in bits 0-2
	 * @throws FormatException when neither copy is near a valid code
	 */
	public static int readFormatInfos(BitMatrix sampledSymbol) throws FormatException {
		int dimension = sampledSymbol.getHeight();
		// First copy: row 8 left of the top-left finder, then column 8 above it, skipping the
		// timing pattern; second copy: column 8 beside the bottom-left finder, then row 8 beside
		// the top-right one.
		int copy1 = 0;
		int copy2 = 0;
		for (int i = 0; i < 15; i++) {
			// i 0-5 run along row 8, i 6-7 take columns 7 and 8 past timing column 6, i 8 is
			// (8,7), and i 9-14 climb column 8 from row 5 to row 0.
			int x1 = i < 6 ? i : i < 9 ? (i == 8 ? 8 : i + 1) : 8;
			int y1 = i < 8 ? 8 : i == 8 ? 7 : 14 - i;
			copy1 = (copy1 << 1) | (sampledSymbol.get(x1, y1) ? 1 : 0);
			// Seven bits come up column 8 from the bottom row, then eight along row 8 over the
			// last columns; for dimension 21 that is columns 13-20.
			int x2 = i < 7 ? 8 : dimension - 15 + i;
			int y2 = i < 7 ? dimension - 1 - i : 8;
			copy2 = (copy2 << 1) | (sampledSymbol.get(x2, y2) ? 1 : 0);
		}
		int best = -1;
		// A start of 4 accepts at most 3 wrong bits. The strict test keeps the lower data value on
		// a tie.
		int bestDistance = 4;
		for (int data = 0; data < 32; data++) {
			int code = bchCode(data) ^ FORMAT_INFO_MASK;
			// The nearer copy counts, so one damaged copy alone does not fail the read.
			int distance = Math.min(Integer.bitCount(code ^ copy1), Integer.bitCount(code ^ copy2));
			if (distance < bestDistance) {
				best = data;
				bestDistance = distance;
			}
		}
		if (best < 0) {
			throw FormatException.getFormatInstance();
		}
		return best;
	}

	/** The (15,5) BCH code word of 5 data bits. */
	private static int bchCode(int data) {
		// Long division by the generator leaves the 10-bit remainder. For data 1: 0x400 ^ 0x537 =
		// 0x137, and the code is 0x537.
		int value = data << 10;
		for (int bit = 14; bit >= 10; bit--) {
			if ((value & (1 << bit)) != 0) {
				value ^= BCH_GENERATOR << (bit - 10);
			}
		}
		return (data << 10) | value;
	}
}
