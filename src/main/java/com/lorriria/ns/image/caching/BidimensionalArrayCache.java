/*
 * Memoizes a per-pixel value that subclasses compute in computeValue, keeping each result in a
 * 16-bit cell so it is computed at most once. Cells fill lazily through getValue or all at once
 * through fillWholeCache. getValuesAsOneDimBytesArray then builds a row-major byte copy once from
 * the filled cells. In compact mode each 2x2 pixel block shares one cell, so computeValue runs for
 * just one pixel of the block.
 */
package com.lorriria.ns.image.caching;

import java.util.Arrays;

public abstract class BidimensionalArrayCache {
    /**
     * The array is pre-filled with this value, and any cell still holding it counts as not yet
     * computed.
     */
    private static final short NOT_COMPUTED_VALUE = Short.MIN_VALUE;
    private final boolean compact1PixelFor4;
    private final int width;
    private final int height;
    private final short[] cache;
    private byte[] byteValuesCache = null;

    public BidimensionalArrayCache(int width, int height, boolean compact1PixelFor4) {
        this.compact1PixelFor4 = compact1PixelFor4;
        if (compact1PixelFor4) {
            // Halving rounds down, so with compaction a 7x5 image maps to 3x2 cells and the byte
            // array covers only 6x4 pixels.
            this.width = width / 2;
            this.height = height / 2;
        } else {
            this.width = width;
            this.height = height;
        }
        this.cache = new short[width * height];
        Arrays.fill(this.cache, NOT_COMPUTED_VALUE);
    }

    public BidimensionalArrayCache(int width, int height) {
        this(width, height, false);
    }

    public int getValue(int x, int y) { // get a pixel
        int cX = compact1PixelFor4 ? x / 2 : x;
        int cY = compact1PixelFor4 ? y / 2 : y;
        // In compact mode, the first pixel requested in a block decides the coordinates passed to
        // computeValue.
        if (cache[width * cY + cX] == NOT_COMPUTED_VALUE) {
            cache[width * cY + cX] = (short) computeValue(x, y); // compute pixel value
        }
        // Masking reads the stored short back as unsigned, so a computed 40000, stored as -25536,
        // is returned as 40000.
        return cache[cX + width * cY] & 0xFFFF;
    }

    public void fillWholeCache() { // get all pixels
        if (compact1PixelFor4) {
            for (int x = 0; x < width * 2; x++) {
                for (int y = 0; y < height * 2; y++) {
                    if (cache[(x / 2) + width * (y / 2)] == NOT_COMPUTED_VALUE) {
                        cache[(x / 2) + width * (y / 2)] = (short) computeValue(x, y);
                    }
                }
            }
        } else {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (cache[x + width * y] == NOT_COMPUTED_VALUE) {
                        cache[x + width * y] = (short) computeValue(x, y);
                    }
                }
            }
        }
    }

    public byte[] getValuesAsOneDimBytesArray() { // compute and return the one-dim byte array
        // Built once; every later call returns the same shared array.
        if (byteValuesCache == null) { // if not already build one according to filled cache values
            fillWholeCache();

            int i = 0;
            if (compact1PixelFor4) {
                byteValuesCache = new byte[width * height * 4];
                for (int y = 0; y < height * 2; y++) {
                    for (int x = 0; x < width * 2; x++) {
                        // Only the low 8 bits are kept, so a value of 300 becomes 44, and each
                        // cell is repeated over its 2x2 block.
                        byteValuesCache[i] = (byte) (cache[(x / 2) + width * (y / 2)] & 0xFF);
                        i++;
                    }
                }
            } else {
                byteValuesCache = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        byteValuesCache[i] = (byte) (cache[x + width * y] & 0xFF);
                        i++;
                    }
                }
            }
        }
        return byteValuesCache;
    }

    protected abstract int computeValue(int x, int y); // must be implemented by the sub-class, this is the inner pixel processing method
}
