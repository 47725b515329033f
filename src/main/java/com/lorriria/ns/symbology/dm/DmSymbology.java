package com.lorriria.ns.symbology.dm;

import com.lorriria.ns.code2d.Symbology;
import com.lorriria.ns.code2d.SymbologyEncoder;
import com.lorriria.ns.geometry.IntDimension;

/**
 * ECC 200 Data Matrix; a version is the version number "1" to "30" of {@link DmVersion}.
 */
public enum DmSymbology implements Symbology {
	INSTANCE;

	public static final String SYMBOLOGY_DATAMATRIX = "Data Matrix";

	@Override
	public String getSymbologyName() {
		return SYMBOLOGY_DATAMATRIX;
	}

	/**
	 * @return the version, or null when the number is not in [1, 30]; a version that is not a
	 *         number throws NumberFormatException
	 */
	public DmVersion getDmVersion(String version) {
		// A null version throws NullPointerException. A number outside [1, 30] gives null, which
		// the methods below dereference.
		return DmVersion.getVersionForNumber(Integer.parseInt(version.trim()));
	}

	@Override
	public int getMaxErrors(String version) {
		// Reed-Solomon corrects up to half as many errors as there are error correction codewords.
		// Version 1 has 8 - 3 = 5 of them, so 2 errors.
		return getNumEcBytes(version) / 2;
	}

	@Override
	public int getNumDataBytes(String version) {
		int dataBytes = 0;
		for (DmVersion.ECB ecb : getDmVersion(version).getECBlocks().getECBlocks()) {
			dataBytes += ecb.getCount() * ecb.getDataCodewords();
		}
		return dataBytes;
	}

	@Override
	public int getNumEcBytes(String version) {
		// Version 24 has 8 * (156 + 62) + 2 * (155 + 62) = 2178 codewords in all, of which 1558
		// are data, which leaves 620.
		return getDmVersion(version).getTotalCodewords() - getNumDataBytes(version);
	}

	@Override
	public String[] getAvailableVersions() {
		// This must match the 30 entries of DmVersion.
		String[] versions = new String[30];
		for (int i = 0; i < versions.length; i++) {
			versions[i] = String.valueOf(i + 1);
		}
		return versions;
	}

	@Override
	public boolean isEncodable(String version, String data) {
		// A version or text is encodable exactly when the encoder gives a non-null image.
		return DmEncoder.INSTANCE.encodeText(version, data) != null;
	}

	@Override
	public SymbologyEncoder getEncoder() {
		return DmEncoder.INSTANCE;
	}

	/**
	 * @return columns by rows
	 */
	@Override
	public IntDimension getSize(String version) {
		DmVersion dmVersion = getDmVersion(version);
		return new IntDimension(dmVersion.getSymbolSizeColumns(), dmVersion.getSymbolSizeRows());
	}
}
