/*
 * Holds a fixed table of thirty Data Matrix symbol sizes, each with its symbol rows and columns,
 * data region rows and columns and groups of error correction blocks. Each instance works out its
 * total codeword count once, in the constructor. Lookup by number treats the table as indexed by
 * number minus one and gives null outside it. Lookup by exact symbol dimensions scans the table
 * and throws a FormatException when nothing matches. Instances are created only in the private
 * static table, and every field is final.
 */
package com.lorriria.ns.symbology.dm;

import com.google.zxing.FormatException;

/**
 * The 30 ECC 200 Data Matrix symbol sizes (ISO 16022, table 7) with their data regions and error
 * correction blocks; version numbers run from 1 to 30, squares first, then the 6 rectangles.
 */
public final class DmVersion {

	/**
	 * Entry k must sit at index k - 1 for getVersionForNumber to work, so keep the table in number
	 * order. The arguments are number, symbol rows, symbol columns, region rows and region
	 * columns, so version 10 is 32 by 32 with 14 by 14 regions, and rectangle 25 is 8 rows by 18
	 * columns. Only version 24 has two block groups, with 8 blocks of 156 and 2 of 155 data
	 * codewords.
	 */
	private static final DmVersion[] VERSIONS = {
			new DmVersion(1, 10, 10, 8, 8, new ECBlocks(5, new ECB(1, 3))),
			new DmVersion(2, 12, 12, 10, 10, new ECBlocks(7, new ECB(1, 5))),
			new DmVersion(3, 14, 14, 12, 12, new ECBlocks(10, new ECB(1, 8))),
			new DmVersion(4, 16, 16, 14, 14, new ECBlocks(12, new ECB(1, 12))),
			new DmVersion(5, 18, 18, 16, 16, new ECBlocks(14, new ECB(1, 18))),
			new DmVersion(6, 20, 20, 18, 18, new ECBlocks(18, new ECB(1, 22))),
			new DmVersion(7, 22, 22, 20, 20, new ECBlocks(20, new ECB(1, 30))),
			new DmVersion(8, 24, 24, 22, 22, new ECBlocks(24, new ECB(1, 36))),
			new DmVersion(9, 26, 26, 24, 24, new ECBlocks(28, new ECB(1, 44))),
			new DmVersion(10, 32, 32, 14, 14, new ECBlocks(36, new ECB(1, 62))),
			new DmVersion(11, 36, 36, 16, 16, new ECBlocks(42, new ECB(1, 86))),
			new DmVersion(12, 40, 40, 18, 18, new ECBlocks(48, new ECB(1, 114))),
			new DmVersion(13, 44, 44, 20, 20, new ECBlocks(56, new ECB(1, 144))),
			new DmVersion(14, 48, 48, 22, 22, new ECBlocks(68, new ECB(1, 174))),
			new DmVersion(15, 52, 52, 24, 24, new ECBlocks(42, new ECB(2, 102))),
			new DmVersion(16, 64, 64, 14, 14, new ECBlocks(56, new ECB(2, 140))),
			new DmVersion(17, 72, 72, 16, 16, new ECBlocks(36, new ECB(4, 92))),
			new DmVersion(18, 80, 80, 18, 18, new ECBlocks(48, new ECB(4, 114))),
			new DmVersion(19, 88, 88, 20, 20, new ECBlocks(56, new ECB(4, 144))),
			new DmVersion(20, 96, 96, 22, 22, new ECBlocks(68, new ECB(4, 174))),
			new DmVersion(21, 104, 104, 24, 24, new ECBlocks(56, new ECB(6, 136))),
			new DmVersion(22, 120, 120, 18, 18, new ECBlocks(68, new ECB(6, 175))),
			new DmVersion(23, 132, 132, 20, 20, new ECBlocks(62, new ECB(8, 163))),
			new DmVersion(24, 144, 144, 22, 22, new ECBlocks(62, new ECB(8, 156), new ECB(2, 155))),
			new DmVersion(25, 8, 18, 6, 16, new ECBlocks(7, new ECB(1, 5))),
			new DmVersion(26, 8, 32, 6, 14, new ECBlocks(11, new ECB(1, 10))),
			new DmVersion(27, 12, 26, 10, 24, new ECBlocks(14, new ECB(1, 16))),
			new DmVersion(28, 12, 36, 10, 16, new ECBlocks(18, new ECB(1, 22))),
			new DmVersion(29, 16, 36, 14, 16, new ECBlocks(24, new ECB(1, 32))),
			new DmVersion(30, 16, 48, 14, 22, new ECBlocks(28, new ECB(1, 49))) };

	private final int versionNumber;
	private final int symbolSizeRows;
	private final int symbolSizeColumns;
	private final int dataRegionSizeRows;
	private final int dataRegionSizeColumns;
	private final ECBlocks ecBlocks;
	private final int totalCodewords;

	private DmVersion(int versionNumber, int symbolSizeRows, int symbolSizeColumns, int dataRegionSizeRows,
			int dataRegionSizeColumns, ECBlocks ecBlocks) {
		this.versionNumber = versionNumber;
		this.symbolSizeRows = symbolSizeRows;
		this.symbolSizeColumns = symbolSizeColumns;
		this.dataRegionSizeRows = dataRegionSizeRows;
		this.dataRegionSizeColumns = dataRegionSizeColumns;
		this.ecBlocks = ecBlocks;
		// The total sums, over the groups, count times data plus error correction codewords per
		// block. Version 1 gives 1 * (3 + 5) = 8, and version 24 gives 8 * (156 + 62) + 2 * (155 +
		// 62) = 2178.
		int total = 0;
		for (ECB ecb : ecBlocks.getECBlocks()) {
			total += ecb.getCount() * (ecb.getDataCodewords() + ecBlocks.getECCodewords());
		}
		this.totalCodewords = total;
	}

	/**
	 * @return the version with this number, or null outside [1, 30]
	 */
	public static DmVersion getVersionForNumber(int versionNumber) {
		// Checking against the table length turns 0 or 31 into null instead of an
		// ArrayIndexOutOfBoundsException.
		return versionNumber < 1 || versionNumber > VERSIONS.length ? null : VERSIONS[versionNumber - 1];
	}

	/**
	 * Rows are matched before columns, so callers must pass height first. For rectangles the order
	 * matters: 8 rows by 18 columns finds version 25, but 18 by 8 throws.
	 */
	public static DmVersion getVersionForDimensions(int numRows, int numColumns) throws FormatException {
		for (DmVersion version : VERSIONS) {
			if (version.symbolSizeRows == numRows && version.symbolSizeColumns == numColumns) {
				return version;
			}
		}
		throw FormatException.getFormatInstance();
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public int getSymbolSizeRows() {
		return symbolSizeRows;
	}

	public int getSymbolSizeColumns() {
		return symbolSizeColumns;
	}

	public int getDataRegionSizeRows() {
		return dataRegionSizeRows;
	}

	public int getDataRegionSizeColumns() {
		return dataRegionSizeColumns;
	}

	public int getTotalCodewords() {
		return totalCodewords;
	}

	public ECBlocks getECBlocks() {
		return ecBlocks;
	}

	@Override
	public String toString() {
		// The bare number has the same form as the version strings that DmSymbology parses.
		return String.valueOf(versionNumber);
	}

	/**
	 * The error correction codewords of each block, the same in all blocks of a version, and the
	 * groups of blocks.
	 */
	public static final class ECBlocks {
		/**
		 * One error correction count shared by every block of every group.
		 */
		private final int ecCodewords;
		private final ECB[] ecBlocks;

		private ECBlocks(int ecCodewords, ECB... ecBlocks) {
			this.ecCodewords = ecCodewords;
			this.ecBlocks = ecBlocks;
		}

		public int getECCodewords() {
			return ecCodewords;
		}

		public ECB[] getECBlocks() {
			return ecBlocks;
		}
	}

	/**
	 * A group of count blocks, each holding dataCodewords data codewords.
	 */
	public static final class ECB {
		/**
		 * Number of blocks in this group, each with the same data codeword count.
		 */
		private final int count;
		private final int dataCodewords;

		private ECB(int count, int dataCodewords) {
			this.count = count;
			this.dataCodewords = dataCodewords;
		}

		public int getCount() {
			return count;
		}

		public int getDataCodewords() {
			return dataCodewords;
		}
	}
}
