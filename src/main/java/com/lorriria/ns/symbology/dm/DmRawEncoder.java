package com.lorriria.ns.symbology.dm;

import com.google.zxing.Dimension;
import com.google.zxing.WriterException;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.source.BinaryPixelsSource;

/**
 * Builds the printing matrix of a Data Matrix symbol from its data codewords: error correction,
 * module placement, then the finder and clock patterns around each data region.
 */
final class DmRawEncoder {

	private DmRawEncoder() {
	}

	/**
	 * @param dataCodewords all the data codewords of the symbol, padding included
	 * @throws WriterException when the version is unknown or the codewords do not fill it
	 */
	static BinaryImage encodeRaw(byte[] dataCodewords, int versionNumber) throws WriterException {
		DmVersion version = DmVersion.getVersionForNumber(versionNumber);
		if (version == null || dataCodewords == null) {
			throw new WriterException("no Data Matrix version " + versionNumber + " or no data");
		}
		Dimension size = new Dimension(version.getSymbolSizeColumns(), version.getSymbolSizeRows());
		// Giving the same size as minimum and maximum forces this version's symbol. The capacity
		// check then requires the codewords to fill it exactly, padding included.
		SymbolInfo symbolInfo = SymbolInfo.lookup(dataCodewords.length, SymbolShapeHint.FORCE_NONE, size, size, false);
		if (symbolInfo == null || symbolInfo.getDataCapacity() != dataCodewords.length) {
			throw new WriterException(dataCodewords.length + " data codewords do not fill version " + versionNumber);
		}

		StringBuilder data = new StringBuilder();
		for (byte codeword : dataCodewords) {
			// Each codeword goes in as one char in 0 to 255, masked so that negative bytes do not
			// sign-extend.
			data.append((char) (codeword & 0xFF));
		}
		// The placement covers only the data area, without finder or clock lines. The region loop
		// below adds those.
		DefaultPlacement placement = new DefaultPlacement(ErrorCorrection.encodeECC200(data.toString(), symbolInfo),
				symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
		placement.place();

		// Each data region gets a solid line on its left and bottom, and alternating clock modules
		// on its top (dark on even columns) and right (dark on odd rows).
		int regionWidth = symbolInfo.matrixWidth;
		int regionHeight = symbolInfo.matrixHeight;
		BinaryPixelsSource matrix = BinaryPixelsSource.newWhiteInstance(size.getWidth(), size.getHeight());
		for (int y = 0; y < size.getHeight(); y++) {
			int inRegionY = y % (regionHeight + 2);
			for (int x = 0; x < size.getWidth(); x++) {
				int inRegionX = x % (regionWidth + 2);
				boolean black;
				// The bottom row is tested first, so the bottom right corner is dark. The left
				// column skips row 0, so its top module follows the clock.
				if (inRegionY == regionHeight + 1 || inRegionX == 0 && inRegionY != 0) {
					black = true;
				} else if (inRegionY == 0) {
					black = x % 2 == 0;
				} else if (inRegionX == regionWidth + 1) {
					black = y % 2 == 1;
				} else {
					// This maps back to the data area by dropping the two pattern lines of each
					// region before this one and the one before this module.
					black = placement.getBit(x / (regionWidth + 2) * regionWidth + inRegionX - 1,
							y / (regionHeight + 2) * regionHeight + inRegionY - 1);
				}
				if (black) {
					matrix.setBlack(x, y);
				}
			}
		}
		return matrix;
	}
}
