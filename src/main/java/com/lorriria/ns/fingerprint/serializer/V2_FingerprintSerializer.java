/*
 * Uses the same header and acceptance rules as the version 1 format, but one byte per pixel.
 * toBytes writes the low (blue) byte of each value. fromBytes copies each stored byte into both
 * the X byte and the blue byte. A round trip therefore turns the written blue into X and blue,
 * with red and green zero.
 */
package com.lorriria.ns.fingerprint.serializer;

import com.lorriria.ns.fingerprint.Fingerprint;
import com.lorriria.ns.fingerprint.RealFingerprint;

import java.nio.ByteBuffer;

public enum V2_FingerprintSerializer implements FingerprintSerializer {
    INSTANCE;

    private static final int VERSION_NUMBER = 2;
    private static final int MIN_WIDTH = 10;
    private static final int MIN_HEIGHT = 8;
    private static final int MAX_WIDTH = max(CodeSizeLookUpTable.ANY_SYMBOL_WIDTHS_LUT);
    private static final int MAX_HEIGHT = CodeSizeLookUpTable.ANY_SYMBOL_WIDTHS_LUT.length - 1;
    /**
     * 112 equals 10 * 10 + 12, the smallest grid in the size table plus the header.
     */
    private static final int MIN_SERIALIZED_LENGTH = 112;
    /**
     * 177 * 177 + 12 = 31341 bytes.
     */
    private static final int MAX_SERIALIZED_LENGTH = MAX_WIDTH * MAX_HEIGHT + 12;

    @Override
    public boolean checkVersion(byte[] data) {
        final ByteBuffer buffer = ByteBuffer.wrap(data);
        // The length check comes first, so the twelve header bytes are present before getInt reads
        // them.
        if (data.length < MIN_SERIALIZED_LENGTH || data.length > MAX_SERIALIZED_LENGTH) {
            return false;
        } else {
            final int version = buffer.getInt();
            // not in our version
            if (version != VERSION_NUMBER) {
                return false;
            }
            final int width = buffer.getInt();
            if (width < MIN_WIDTH || width > MAX_WIDTH) {
                return false;
            } else {
                final int height = buffer.getInt();
                if (height < MIN_HEIGHT || height > MAX_HEIGHT) {
                    return false;
                } else {
                    // invalid height
                    if (CodeSizeLookUpTable.ANY_SYMBOL_WIDTHS_LUT[height] == null) {
                        return false;
                    } else {
                        final int[] lut = CodeSizeLookUpTable.ANY_SYMBOL_WIDTHS_LUT[height];
                        for (int supportedWidth : lut) {
                            if (width == supportedWidth) {
                                return true;
                            }
                        }
                        return false;
                    }
                }
            }
        }
    }

    @Override
    public Fingerprint fromBytes(byte[] data) {
        final ByteBuffer buffer = ByteBuffer.wrap(data);
        // pass over version number
        buffer.getInt();
        final int width = buffer.getInt();
        final int height = buffer.getInt();
        final int length = width * height;
        final int[] xrgbValues = new int[length];

        for (int i = 0; i < length; i++) {
            final byte x = buffer.get();
            // Example: stored byte 0xC8 becomes 0xC80000C8, with X and blue both 200. The masks
            // undo the sign extension of the negative byte.
            xrgbValues[i] = x << 24 & 0xFF000000 | x & 0xFF;
        }

        return new RealFingerprint(width, height, xrgbValues, false);
    }

    @Override
    public byte[] toBytes(Fingerprint fp) {
        final int[] xrgbValues = fp.getXRGBValues();
        final ByteBuffer buffer = ByteBuffer.allocate(xrgbValues.length + 12);

        buffer.putInt(VERSION_NUMBER);
        buffer.putInt(fp.getWidth());
        buffer.putInt(fp.getHeight());

        for (int xrgbValue : xrgbValues) {
            // Only the low byte is kept, so X, red and green are dropped; 0xC8112233 is written as
            // 0x33.
            buffer.put((byte) (xrgbValue & 0xFF));
        }

        return buffer.array();
    }

    /**
     * Null or empty rows yield Integer.MIN_VALUE and so never affect the result.
     */
    private static final int max(final int... values) {
        int result = Integer.MIN_VALUE;
        if (values != null) {
            for (int v : values) {
                if (v > result) {
                    result = v;
                }
            }
        }

        return result;
    }

    /**
     * Largest entry over all table rows, giving a maximum width of 177.
     */
    private static final int max(final int[]... values) {
        int result = Integer.MIN_VALUE;
        for (int[] row : values) {
            final int maxOfRow = max(row);
            if (maxOfRow > result) {
                result = maxOfRow;
            }
        }
        return result;
    }
}
