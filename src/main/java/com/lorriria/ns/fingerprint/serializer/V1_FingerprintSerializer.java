/*
 * Writes fingerprints as a 12-byte header of three big-endian ints (version 1, width, height),
 * followed by four bytes per pixel: X, red, green, blue. checkVersion bounds the total length
 * first. It then requires the version, a width and height in range, and a width listed for that
 * height in the size table. fromBytes reads the header and then width * height pixels, so call it
 * only on data that checkVersion accepted.
 */
package com.lorriria.ns.fingerprint.serializer;

import com.lorriria.ns.fingerprint.Fingerprint;
import com.lorriria.ns.fingerprint.RealFingerprint;

import java.nio.ByteBuffer;

public enum V1_FingerprintSerializer implements FingerprintSerializer {
    INSTANCE;

    private static final int VERSION_NUMBER = 1;
    private static final int MIN_WIDTH = 10;
    private static final int MIN_HEIGHT = 8;
    private static final int MAX_WIDTH = max(CodeSizeLookUpTable.ANY_SYMBOL_WIDTHS_LUT);
    private static final int MAX_HEIGHT = CodeSizeLookUpTable.ANY_SYMBOL_WIDTHS_LUT.length - 1;
    /**
     * 412 equals 10 * 10 * 4 + 12, the smallest grid in the size table plus the header.
     */
    private static final int MIN_SERIALIZED_LENGTH = 412;
    /**
     * With width and height both 177 this is 177 * 177 * 4 + 12 = 125328 bytes.
     */
    private static final int MAX_SERIALIZED_LENGTH = MAX_WIDTH * MAX_HEIGHT * 4 + 12;

    @Override
    public boolean checkVersion(byte[] data) {
        final ByteBuffer buffer = ByteBuffer.wrap(data);
        // Running the length check first ensures the twelve header bytes exist before any getInt.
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
            // Shifting a byte sign-extends it, so each mask keeps only its eight bits in place;
            // bytes 0x80 0x10 0x20 0x30 give 0x80102030.
            xrgbValues[i] = buffer.get() << 24 & 0xFF000000 | buffer.get() << 16 & 0x00FF0000
                    | buffer.get() << 8 & 0x0000FF00 | buffer.get() & 0x000000FF;
        }

        return new RealFingerprint(width, height, xrgbValues, false);
    }

    @Override
    public byte[] toBytes(Fingerprint fp) {
        final int[] xrgbValues = fp.getXRGBValues();
        // Size is exactly 4 bytes per value plus the header, so array() returns the full payload.
        // Width and height are taken from fp, not from the array length.
        final ByteBuffer buffer = ByteBuffer.allocate(xrgbValues.length * 4 + 12);

        buffer.putInt(VERSION_NUMBER);
        buffer.putInt(fp.getWidth());
        buffer.putInt(fp.getHeight());

        for (int xrgbValue : xrgbValues) {
            buffer.put((byte) (xrgbValue >> 24 & 0x000000FF));
            buffer.put((byte) (xrgbValue >> 16 & 0x000000FF));
            buffer.put((byte) (xrgbValue >> 8 & 0x000000FF));
            buffer.put((byte) (xrgbValue & 0x000000FF));
        }

        return buffer.array();
    }

    /**
     * Returns Integer.MIN_VALUE for a null or empty row, so null table rows never raise the
     * maximum.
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
     * Largest entry across all rows; for the size table this is 177.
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
