/*
 * Makes QR code images for a version string that QrSymbology.splitVersion splits into version
 * number, error correction level bits and mask. encodeText passes the text to ZXing's Encoder with
 * version and mask forced. encodeRaw uses that encoder only to get a symbol with every function
 * pattern, format and version module in place, then overwrites each other module with its own
 * interleaved data and error correction bits, XORed with the mask. Both methods turn the
 * ByteMatrix into a BinaryImage, and on any exception they log it and return null.
 */
package com.lorriria.ns.symbology.qr;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.lorriria.ns.code2d.SymbologyEncoder;
import com.lorriria.ns.image.BinaryImage;

import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton encoder for QR codes of a given "version ecLevel mask"; failures are logged and give a
 * null image.
 */
public enum QrEncoder implements SymbologyEncoder {
	INSTANCE;

	private static final Logger LOGGER = LoggerFactory.getLogger(QrEncoder.class.getName());

	@Override
	public BinaryImage encodeText(String version, String text) {
		try {
			return ZXUtils.byteMatrixToBinaryPixelsSource(encode(version, text));
		} catch (Exception e) {
			LOGGER.error("cannot encode \"" + text + "\" as QR code " + version, e);
			return null;
		}
	}

	/**
	 * Adds the error correction codewords to the data codewords, interleaves the blocks and places
	 * them, masked, in a symbol of the version whose function patterns and format come from the
	 * encoder.
	 */
	@Override
	public BinaryImage encodeRaw(String version, byte[] dataCodewords) {
		try {
			int[] parts = QrSymbology.INSTANCE.splitVersion(version);
			Version qrVersion = Version.getVersionForNumber(parts[0]);
			Version.ECBlocks ecBlocks = qrVersion.getECBlocksForLevel(ErrorCorrectionLevel.forBits(parts[1]));
			// The data codewords must exactly fill the version at that level. Version 1 at level L
			// has 26 codewords, 7 of them error correction, so it needs 19.
			if (dataCodewords.length != qrVersion.getTotalCodewords() - ecBlocks.getTotalECCodewords()) {
				throw new WriterException(dataCodewords.length + " data codewords do not fill QR code " + version);
			}
			byte[] codewords = interleaveWithEcCodewords(dataCodewords, ecBlocks);

			// Encoding empty text with the same version, level and mask gives final function,
			// format and version modules, and the loop below replaces every other module.
			ByteMatrix matrix = encode(version, "");
			int dimension = matrix.getWidth();
			BitMatrix functionPatterns = functionPatterns(qrVersion);
			// Two columns at a time from the right, going up then down, stepping over the vertical
			// timing pattern; the bits left over at the end are zero.
			int bitIndex = 0;
			int direction = -1;
			int y = dimension - 1;
			for (int x = dimension - 1; x > 0; x -= 2) {
				// Column 6 is the vertical timing pattern, so from there on each pair shifts left
				// by one. For 21 modules the pairs run 20/19 down to 8/7, then 5/4, 3/2 and 1/0,
				// after which x reaches -1 and the loop stops.
				if (x == 6) {
					x--;
				}
				for (; y >= 0 && y < dimension; y += direction) {
					// Within each row, the right module of the pair is filled before the left one.
					for (int xx = x; xx > x - 2; xx--) {
						if (!functionPatterns.get(xx, y)) {
							// Bits are taken from the most significant end of each codeword, and
							// past the last codeword they are false.
							boolean bit = bitIndex < codewords.length * 8
									&& (codewords[bitIndex / 8] & (0x80 >> (bitIndex % 8))) != 0;
							bitIndex++;
							matrix.set(xx, y, bit ^ isMasked(parts[2], xx, y));
						}
					}
				}
				// y has run one row past an edge, so flipping the direction and stepping once
				// brings it back to that edge row for the next pair.
				direction = -direction;
				y += direction;
			}
			return ZXUtils.byteMatrixToBinaryPixelsSource(matrix);
		} catch (Exception e) {
			LOGGER.error("cannot encode " + (dataCodewords == null ? 0 : dataCodewords.length) + " bytes raw data as QR code " + version, e);
			return null;
		}
	}

	private static ByteMatrix encode(String version, String text) throws WriterException {
		int[] parts = QrSymbology.INSTANCE.splitVersion(version);
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.QR_VERSION, parts[0]);
		hints.put(EncodeHintType.QR_MASK_PATTERN, parts[2]);
		return Encoder.encode(text, ErrorCorrectionLevel.forBits(parts[1]), hints).getMatrix();
	}

	private static byte[] interleaveWithEcCodewords(byte[] data, Version.ECBlocks ecBlocks) {
		int blocks = ecBlocks.getNumBlocks();
		int ecPerBlock = ecBlocks.getECCodewordsPerBlock();
		// The last blocks hold one data codeword more than the first ones.
		int shortBlockLength = data.length / blocks;
		int longBlocks = data.length % blocks;
		int[][] blockCodewords = new int[blocks][];
		int offset = 0;
		ReedSolomonEncoder rsEncoder = new ReedSolomonEncoder(GenericGF.QR_CODE_FIELD_256);
		for (int b = 0; b < blocks; b++) {
			int dataLength = shortBlockLength + (b >= blocks - longBlocks ? 1 : 0);
			blockCodewords[b] = new int[dataLength + ecPerBlock];
			for (int i = 0; i < dataLength; i++) {
				blockCodewords[b][i] = data[offset++] & 0xFF;
			}
			// ReedSolomonEncoder writes ecPerBlock codewords in place into the tail of each block
			// array.
			rsEncoder.encode(blockCodewords[b], ecPerBlock);
		}
		byte[] result = new byte[data.length + blocks * ecPerBlock];
		int index = 0;
		// i runs up to shortBlockLength inclusive, so the last round takes only the extra codeword
		// of each long block.
		for (int i = 0; i <= shortBlockLength; i++) {
			for (int b = 0; b < blocks; b++) {
				int dataLength = blockCodewords[b].length - ecPerBlock;
				if (i < dataLength) {
					result[index++] = (byte) blockCodewords[b][i];
				}
			}
		}
		// All data comes first, then the error correction codewords are interleaved the same way,
		// column by column across blocks.
		for (int i = 0; i < ecPerBlock; i++) {
			for (int b = 0; b < blocks; b++) {
				result[index++] = (byte) blockCodewords[b][blockCodewords[b].length - ecPerBlock + i];
			}
		}
		return result;
	}

	/** Finders with separators and format areas, timing patterns, alignment patterns and version areas. */
	private static BitMatrix functionPatterns(Version version) {
		// ZXing's setRegion takes left, top, width and height. The 9 by 9 top-left area and the
		// 8-wide and 8-high areas at the other finders cover finder, separator and format modules.
		// Alignment patterns whose centre is already marked overlap a finder and are skipped, and
		// version 1 has no centres. The timing strips run between the finder areas and are
		// dimension - 17 long. Versions above 6 add two 6 by 3 version information areas.
		int dimension = version.getDimensionForVersion();
		BitMatrix patterns = new BitMatrix(dimension);
		patterns.setRegion(0, 0, 9, 9);
		patterns.setRegion(dimension - 8, 0, 8, 9);
		patterns.setRegion(0, dimension - 8, 9, 8);
		int[] centres = version.getAlignmentPatternCenters();
		for (int cy : centres) {
			for (int cx : centres) {
				if (!patterns.get(cx, cy)) {
					patterns.setRegion(cx - 2, cy - 2, 5, 5);
				}
			}
		}
		patterns.setRegion(6, 9, 1, dimension - 17);
		patterns.setRegion(9, 6, dimension - 17, 1);
		if (version.getVersionNumber() > 6) {
			patterns.setRegion(dimension - 11, 0, 3, 6);
			patterns.setRegion(0, dimension - 11, 6, 3);
		}
		return patterns;
	}

	/**
	 * x is the column and y the row, and a true result flips the module. Any mask number outside 0
	 * to 6 falls to the last formula, which is the one for 7.
	 */
	private static boolean isMasked(int maskPattern, int x, int y) {
		switch (maskPattern) {
			case 0:
				return (x + y) % 2 == 0;
			case 1:
				return y % 2 == 0;
			case 2:
				return x % 3 == 0;
			case 3:
				return (x + y) % 3 == 0;
			case 4:
				return (y / 2 + x / 3) % 2 == 0;
			case 5:
				return x * y % 2 + x * y % 3 == 0;
			case 6:
				return (x * y % 2 + x * y % 3) % 2 == 0;
			default:
				return ((x + y) % 2 + x * y % 3) % 2 == 0;
		}
	}
}
