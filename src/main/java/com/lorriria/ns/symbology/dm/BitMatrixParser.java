package com.lorriria.ns.symbology.dm;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;

/**
 * Reads the codewords of a sampled ECC 200 Data Matrix symbol (one bit per module, finder and
 * clock patterns included) in the placement order of ISO 16022 annex F.
 */
final class BitMatrixParser {

	/** Row and column offsets of the 8 bits of the standard "utah" shape, most significant first. */
	private static final int[] UTAH = { -2, -2, -2, -1, -1, -2, -1, -1, -1, 0, 0, -2, 0, -1, 0, 0 };
	/** The four corner shapes; a negative row or column counts from the end of the mapping matrix. */
	private static final int[][] CORNERS = {
			{ -1, 0, -1, 1, -1, 2, 0, -2, 0, -1, 1, -1, 2, -1, 3, -1 },
			{ -3, 0, -2, 0, -1, 0, 0, -4, 0, -3, 0, -2, 0, -1, 1, -1 },
			{ -1, 0, -1, -1, 0, -3, 0, -2, 0, -1, 1, -3, 1, -2, 1, -1 },
			{ -3, 0, -2, 0, -1, 0, 0, -2, 0, -1, 1, -1, 2, -1, 3, -1 } };

	private final DmVersion version;
	private final BitMatrix mappingMatrix;
	private final BitMatrix readMatrix;
	private final int numRows;
	private final int numColumns;

	BitMatrixParser(BitMatrix bitMatrix) throws FormatException {
		version = DmVersion.getVersionForDimensions(bitMatrix.getHeight(), bitMatrix.getWidth());

		// The mapping matrix is the symbol without the finder and clock lines around each data
		// region.
		int regionRows = version.getDataRegionSizeRows();
		int regionColumns = version.getDataRegionSizeColumns();
		// Only whole data regions count. A 32 by 32 symbol with 14 by 14 regions gives 32 / 14 *
		// 14 = 28 mapping rows.
		numRows = version.getSymbolSizeRows() / regionRows * regionRows;
		numColumns = version.getSymbolSizeColumns() / regionColumns * regionColumns;
		mappingMatrix = new BitMatrix(numColumns, numRows);
		readMatrix = new BitMatrix(numColumns, numRows);
		for (int y = 0; y < numRows; y++) {
			for (int x = 0; x < numColumns; x++) {
				// Each region takes regionColumns + 2 modules, and the + 1 skips its left finder
				// column and top clock row. With 14 column regions, mapping column 14 reads symbol
				// column 17.
				if (bitMatrix.get(x / regionColumns * (regionColumns + 2) + 1 + x % regionColumns,
						y / regionRows * (regionRows + 2) + 1 + y % regionRows)) {
					mappingMatrix.set(x, y);
				}
			}
		}
	}

	DmVersion getVersion() {
		return version;
	}

	byte[] readCodewords() throws FormatException {
		byte[] result = new byte[version.getTotalCodewords()];
		int offset = 0;
		boolean[] cornerRead = new boolean[4];
		// Placement always starts at row 4, column 0 of the mapping matrix.
		int row = 4;
		int column = 0;
		do {
			int corner = -1;
			if (row == numRows && column == 0) {
				corner = 0;
			} else if (row == numRows - 2 && column == 0 && (numColumns & 0x03) != 0) {
				corner = 1;
			} else if (row == numRows + 4 && column == 2 && (numColumns & 0x07) == 0) {
				corner = 2;
			} else if (row == numRows - 2 && column == 0 && (numColumns & 0x07) == 4) {
				corner = 3;
			}
			// Each corner shape is read at most once, even when its start position comes up again.
			if (corner >= 0 && !cornerRead[corner]) {
				result[offset++] = (byte) readCorner(CORNERS[corner]);
				cornerRead[corner] = true;
				// After a corner, the sweep goes on from the next diagonal step, as after a normal
				// codeword.
				row -= 2;
				column += 2;
				continue;
			}
			// Sweep up and to the right, then down and to the left.
			do {
				// Modules already used by a corner shape are marked in readMatrix, so no codeword
				// starts on them twice.
				if (row < numRows && column >= 0 && !readMatrix.get(column, row)) {
					result[offset++] = (byte) readByte(UTAH, row, column);
				}
				row -= 2;
				column += 2;
			} while (row >= 0 && column < numColumns);
			row += 1;
			column += 3;
			do {
				if (row >= 0 && column < numColumns && !readMatrix.get(column, row)) {
					result[offset++] = (byte) readByte(UTAH, row, column);
				}
				row += 2;
				column -= 2;
			} while (row < numRows && column >= 0);
			row += 3;
			column += 1;
		} while (row < numRows || column < numColumns);

		// A count different from the version's total means the placement did not match the
		// version.
		if (offset != result.length) {
			throw FormatException.getFormatInstance();
		}
		return result;
	}

	private int readCorner(int[] shape) {
		int[] resolved = new int[shape.length];
		for (int i = 0; i < shape.length; i++) {
			// Even indexes hold rows and odd indexes hold columns, so a negative row counts from
			// numRows and a negative column from numColumns.
			int size = (i & 1) == 0 ? numRows : numColumns;
			resolved[i] = shape[i] < 0 ? size + shape[i] : shape[i];
		}
		return readByte(resolved, 0, 0);
	}

	private int readByte(int[] shape, int row, int column) {
		int value = 0;
		for (int i = 0; i < shape.length; i += 2) {
			// The first pair of the shape gives the most significant bit.
			value = (value << 1) | (readModule(row + shape[i], column + shape[i + 1]) ? 1 : 0);
		}
		return value;
	}

	/**
	 * Reads one module; positions beyond the top or left edge wrap round as the placement rules say.
	 */
	private boolean readModule(int row, int column) {
		if (row < 0) {
			row += numRows;
			// With 8 rows, a row of -1 becomes 7 and the column moves by 4 - (12 & 7) = 0.
			column += 4 - ((numRows + 4) & 0x07);
		}
		if (column < 0) {
			column += numColumns;
			row += 4 - ((numColumns + 4) & 0x07);
		}
		if (row >= numRows) {
			row -= numRows;
		}
		// Every read is marked, so that the placement sweep skips the module later.
		readMatrix.set(column, row);
		return mappingMatrix.get(column, row);
	}
}
