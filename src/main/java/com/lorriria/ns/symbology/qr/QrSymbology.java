package com.lorriria.ns.symbology.qr;

import com.google.zxing.FormatException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.lorriria.ns.code2d.Symbology;
import com.lorriria.ns.code2d.SymbologyEncoder;
import com.lorriria.ns.geometry.IntDimension;

import java.util.Vector;

public enum QrSymbology implements Symbology {
	INSTANCE;

	/**
	 * Indexed by ZXing's two-bit error correction code, so that M=0, L=1, H=2 and Q=3.
	 * getErrorCorrectionLevel maps a letter back to its index.
	 */
	private static final char[] ECL_CHARS = new char[] { 'M', 'L', 'H', 'Q' };
	private static final int MAX_QRCODE_VERSION = 5;

	final static int MIN_VERSION_NUMBER = 1;
	final static int MAX_VERSION_NUMBER = 40;

	public static final String SYMBOLOGY_QRCODE = "QR code";

	static final int KEY_READ_MATRIX = 0;
	static final int KEY_READ_ERRORS = 1;

	public String getSymbologyName() {
		return SYMBOLOGY_QRCODE;
	}

	/**
	 * Returns {version, level bits, mask}. For example, "3 L 0 : 29x29" gives {3, 1, 0}. A string
	 * with fewer than three space-separated parts throws ArrayIndexOutOfBoundsException.
	 */
	public int[] splitVersion(String versionInfo) {
		String[] parts = versionInfo.split(" ");
		return new int[] { Integer.parseInt(parts[0]), getErrorCorrectionLevel(parts[1]), Integer.parseInt(parts[2]) };

	}

	public int getNumEcBytes(String versionInfo) {
		int[] parts = splitVersion(versionInfo);
		return Version.getVersionForNumber(parts[0]).getECBlocksForLevel(ErrorCorrectionLevel.forBits(parts[1]))
				.getTotalECCodewords();
	}

	public int getNumDataBytes(String versionInfo) {
		int[] parts = splitVersion(versionInfo);
		// Data capacity is the total codewords of the version minus the EC codewords for the
		// chosen level.
		return Version.getVersionForNumber(parts[0]).getTotalCodewords() - getNumEcBytes(versionInfo);
	}

	public boolean isEncodable(String versionInfo, String text) {
		try {
			int[] parts = splitVersion(versionInfo);
			// The encoder picks the smallest version that holds the text at this level, so the
			// requested version is enough when it is at least that one. Any exception, such as
			// text too long for every version, yields false.
			QRCode code = Encoder.encode(text, ErrorCorrectionLevel.forBits(parts[1]));
			return parts[0] >= code.getVersion().getVersionNumber() ? true : false;
		} catch (Exception e) {
			return false;
		}
	}

	public SymbologyEncoder getEncoder() {
		return QrEncoder.INSTANCE;
	}

	private String getVersionForNumber(int versionNumber, int ecc, int maskPattern) {
		Version version = Version.getVersionForNumber(versionNumber);
		// The side length of a version is 17 + 4 × version. For version 1 this gives "21x21".
		String dimension = version.getDimensionForVersion() + "x" + version.getDimensionForVersion();
		return version + " " + ECL_CHARS[ecc] + " " + maskPattern + " : " + dimension;
	}

	public String getVersionForSize(int size, int ecc, int maskPattern) throws FormatException {
		// Throws FormatException unless size % 4 == 1. Otherwise the version is (size - 17) / 4,
		// so a size of 25 gives version 2.
		Version version = Version.getProvisionalVersionForDimension(size);
		return getVersionForNumber(version.getVersionNumber(), ecc, maskPattern);
	}

	/**
	 * returns the supported symbol versions, each with every error correction level
	 */
	public String[] getAvailableVersions() {
		Vector<String> versions = new Vector<String>();
		// Covers versions 1 to MAX_QRCODE_VERSION with all four levels and mask 0, which gives 20
		// strings.
		for (int i = MIN_VERSION_NUMBER; i <= MAX_QRCODE_VERSION; i++) {
			versions.addElement(getVersionForNumber(i, 1, 0)); // L
			versions.addElement(getVersionForNumber(i, 0, 0)); // M
			versions.addElement(getVersionForNumber(i, 2, 0)); // H
			versions.addElement(getVersionForNumber(i, 3, 0)); // Q
		}
		String[] ret = new String[versions.size()];
		versions.copyInto(ret);
		return ret;
	}

	public IntDimension getSize(String versionInfo) {
		int[] parts = splitVersion(versionInfo);
		int dimension = Version.getVersionForNumber(parts[0]).getDimensionForVersion();
		return new IntDimension(dimension, dimension);
	}

	private int getErrorCorrectionLevel(String ecl) {
		int result = 0;
		// Only the first letter counts, and case is ignored. Unknown letters map to M (0), and an
		// empty string throws.
		switch (ecl.toUpperCase().charAt(0)) {
			case 'L':
				result = 1;
				break;
			case 'H':
				result = 2;
				break;
			case 'Q':
				result = 3;
				break;
			default:
				result = 0;
		}
		return result;
	}

	public int getMaxErrors(String symbolVersion) {
		// Reed-Solomon corrects one codeword error per two check codewords, so this is half the EC
		// codeword count.
		return getNumEcBytes(symbolVersion) / 2;
	}

}
