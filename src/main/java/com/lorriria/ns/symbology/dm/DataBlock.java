package com.lorriria.ns.symbology.dm;

/**
 * <p>
 * Encapsulates a block of data within a Data Matrix Code. Data Matrix Codes may split their data into
 * multiple blocks, each of which is a unit of data and error-correction codewords. Each
 * is represented by an instance of this class.
 * </p>
 */
final class DataBlock {

    private final int numDataCodewords;
    private final byte[] codewords;

    private DataBlock(int numDataCodewords, byte[] codewords) {
        this.numDataCodewords = numDataCodewords;
        this.codewords = codewords;
    }

    /**
     * <p>
     * When Data Matrix Codes use multiple data blocks, they actually interleave the bytes of each of them.
     * That is, the first byte of data block 1 to n of the image, and so on. This method will separate the
     * data into original blocks.
     * </p>
     *
     * @param rawCodewords bytes as read directly from the Data Matrix Code
     * @param version      version of the Data Matrix Code
     * @return Data Matrix Code blocks in their original form
     */
    public static DataBlock[] getDataBlocks(byte[] rawCodewords,
                                            DmVersion version) {

        // Figure out the number and size of data blocks used by this version
        DmVersion.ECBlocks ecBlocks = version.getECBlocks();

        // First count the total number of data blocks
        int totalBlocks = 0;
        DmVersion.ECB[] ecBlockArray = ecBlocks.getECBlocks();
        for (DmVersion.ECB ecBlock : ecBlockArray) {
            totalBlocks += ecBlock.getCount();
        }

        // Now establish DataBlocks of the appropriate size and number of data codewords
        DataBlock[] result = new DataBlock[totalBlocks];
        int numResultBlocks = 0;
        for (DmVersion.ECB ecBlock : ecBlockArray) {
            for (int i = 0; i < ecBlock.getCount(); i++) {
                int numDataCodewords = ecBlock.getDataCodewords();
                int numBlockCodewords = ecBlocks.getECCodewords() + numDataCodewords;
                result[numResultBlocks++] = new DataBlock(numDataCodewords, new byte[numBlockCodewords]);
            }
        }

        // All blocks have the same amount of data, except that the last n
        // (where n may be 0) have 1 less byte. Figure out where these start.
        // There is only one case where there is a difference for Data Matrix for size 144
        int longerBlocksTotalCodewords = result[0].codewords.length;

        // The longer-block size comes from block 0, which always gets the full count, including in
        // version 24.
        int longerBlocksNumDataCodewords = longerBlocksTotalCodewords - ecBlocks.getECCodewords();
        int shorterBlocksNumDataCodewords = longerBlocksNumDataCodewords - 1;
        // The last elements of result may be 1 element shorter for 144 matrix
        // first fill out as many elements as all of them have
        int rawCodewordsOffset = 0;
        for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                // Codewords are interleaved: byte i of every block comes before byte i+1 of any
                // block, so raw data is read column by column across blocks.
                result[j].codewords[i] = rawCodewords[rawCodewordsOffset++];
            }
        }
        // Fill out the last data block in the longer ones
        boolean specialVersion = version.getVersionNumber() == 24;
        // Version 24 is the one case with shorter blocks; only its first 8 blocks take the extra
        // data codeword, and all other versions fill every block.
        int numLongerBlocks = specialVersion ? 8 : numResultBlocks;
        for (int j = 0; j < numLongerBlocks; j++) {
            result[j].codewords[longerBlocksNumDataCodewords - 1] = rawCodewords[rawCodewordsOffset++];
        }
        // Now add in error correction blocks
        int max = result[0].codewords.length;
        for (int i = longerBlocksNumDataCodewords; i < max; i++) {
            for (int jOffset = 0; jOffset < numResultBlocks; jOffset++) {
                // For version 24 the error correction bytes start at block 8, because blocks 8
                // onward ran out of data one byte early, and the order wraps round to block 0.
                int iOffset = specialVersion ? (jOffset + 8) % numResultBlocks : jOffset;
                // Blocks past index 7 in version 24 hold one data codeword less, so each of their
                // error correction bytes lands one index lower.
                int codewordIndex = specialVersion && iOffset > 7 ? i - 1 : i;
                result[iOffset].codewords[codewordIndex] = rawCodewords[rawCodewordsOffset++];
            }
        }

        // Every raw codeword has to be used exactly once; a length that does not fit the version's
        // block layout is rejected here.
        if (rawCodewordsOffset != rawCodewords.length) {
            throw new IllegalArgumentException();
        }

        return result;
    }

    int getNumDataCodewords() {
        return numDataCodewords;
    }

    byte[] getCodewords() {
        return codewords;
    }

}
