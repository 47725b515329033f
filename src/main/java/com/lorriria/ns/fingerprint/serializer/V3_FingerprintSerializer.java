/*
 * Converts a Fingerprint to and from a big-endian byte array. The array starts with five ints:
 * version 3, width, height, the ordinal of the ModulesToCheck selection and the length of the
 * printing matrix's int bit array. Those ints follow, then one byte for each fingerprinted module.
 * Writing walks the printing matrix row by row and keeps only the top byte of each selected
 * module's XRGB value. Reading walks the decoded matrix in the same row-major order, so both sides
 * must select the same modules or the bytes shift. checkVersion tests the header from its first
 * three ints only.
 */
package com.lorriria.ns.fingerprint.serializer;

import com.lorriria.ns.authentication.AuthenticatorConfiguration.ModulesToCheck;
import com.lorriria.ns.fingerprint.Fingerprint;
import com.lorriria.ns.fingerprint.RealFingerprint;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.source.BinaryPixelsSource;

import java.nio.ByteBuffer;

/**
 *
 * Serialize {@link com.lorriria.ns.fingerprint.Fingerprint} within their binary form.
 * Actually, the main job of this serializer is to take care of the serialization of the local pixel values
 * within a printing matrix context.
 *
 */
public enum V3_FingerprintSerializer implements FingerprintSerializer {

    /**
     * Single enum constant with only static fields, so every caller shares one stateless
     * serializer.
     */
    INSTANCE;

    private static final int VERSION_NUMBER = 3;

    private static final int MIN_WIDTH = 10;
    /**
     * Largest width found in any row of the lookup table; the int[]... overload of max is chosen
     * because the argument is itself a 2-D array, and null rows count as Integer.MIN_VALUE.
     */
    private static final int MAX_WIDTH = max(CodeSizeLookUpTable.ANY_SYMBOL_WIDTHS_LUT);

    private static final int MIN_HEIGHT = 8;
    /**
     * The table is indexed by height, so its last index is the tallest height it can describe.
     */
    private static final int MAX_HEIGHT = CodeSizeLookUpTable.ANY_SYMBOL_WIDTHS_LUT.length - 1;

    @Override
    public boolean checkVersion(byte[] bb) {
        // A buffer shorter than twelve bytes makes getInt throw BufferUnderflowException instead
        // of returning false.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bb);

        int version = byteBuffer.getInt();
        if (version != VERSION_NUMBER) {
            return false;
        }

        int fingerprintWidth = byteBuffer.getInt();
        if (fingerprintWidth < MIN_WIDTH || fingerprintWidth > MAX_WIDTH)
            return false;

        int fingerprintHeight = byteBuffer.getInt();
        if (fingerprintHeight < MIN_HEIGHT || fingerprintHeight > MAX_HEIGHT)
            return false;

        // The row for this height lists the widths allowed with it; a null row means no entry
        // exists for this height.
        int[] anySymbolWidths = CodeSizeLookUpTable.ANY_SYMBOL_WIDTHS_LUT[fingerprintHeight];
        if (anySymbolWidths == null)
            return false;

        // Example: if the row held only 12 and 14, a width of 13 passes the range test above but
        // fails here.
        boolean dimensionMatchesAnySymbolDimension = false;
        for (int anySymbolWidth : anySymbolWidths) {
            if (fingerprintWidth == anySymbolWidth) {
                dimensionMatchesAnySymbolDimension = true;
                break;
            }
        }
        if (!dimensionMatchesAnySymbolDimension)
            return false;

        return true;
    }

    @Override
    public Fingerprint fromBytes(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        int version = buffer.getInt();
        if (version != VERSION_NUMBER)
            throw new IllegalArgumentException("Unexpected version number");

        int width = buffer.getInt();
        if (width < MIN_WIDTH || width > MAX_WIDTH)
            throw new IllegalArgumentException("Unexpected fingerprint width " + width);
        int height = buffer.getInt();
        if (height < MIN_HEIGHT || height > MAX_HEIGHT)
            throw new IllegalArgumentException("Unexpected fingerprint height " + height);

        // These reads follow the write order in toBytes, and each reader advances the shared
        // buffer position.
        ModulesToCheck modulesToCheck = readFingerprintedModules(buffer);
        BinaryPixelsSource source = readPrintingMatrix(buffer, width, height);
        int[] xrgbs = readCompressedXrgbValues(buffer, width, height, source, modulesToCheck);
        return new RealFingerprint(width, height, xrgbs, source);
    }

    // --
    // reading
    // --

    private ModulesToCheck readFingerprintedModules(ByteBuffer buffer) {
        int modulesToCheckIntRepresentationOrdinal = buffer.getInt();
        ModulesToCheck[] values = ModulesToCheck.values();
        if (modulesToCheckIntRepresentationOrdinal < 0 || modulesToCheckIntRepresentationOrdinal >= values.length)
            throw new IllegalArgumentException("Unexpected modules to check ordinal "
                    + modulesToCheckIntRepresentationOrdinal);
        return values[modulesToCheckIntRepresentationOrdinal];
    }

    private BinaryPixelsSource readPrintingMatrix(ByteBuffer buffer, int width, int height) {
        int intsCount = buffer.getInt();
        // The count is bounded by the bytes left, so a corrupt header fails here instead of
        // allocating a huge array or underflowing partway.
        if (intsCount < 0 || intsCount > buffer.remaining() / Integer.BYTES)
            throw new IllegalArgumentException("Unexpected printing matrix size " + intsCount);
        int[] bits = new int[intsCount];
        for (int index = 0; index < bits.length; index++) {
            bits[index] = buffer.getInt();
        }
        return BinaryPixelsSource.fromBitsRepresentation(width, height, bits);
    }

    private int[] readCompressedXrgbValues(ByteBuffer buffer, int width, int height, BinaryPixelsSource source,
            ModulesToCheck modulesToCheck) {

        // These flags must pick exactly the modules isFingerprintedModule picked while writing,
        // otherwise bytes are consumed at the wrong pixels.
        boolean whitePixelsAreFingerprinted = whitesAreFingerprinted(modulesToCheck);
        boolean blackPixelsAreFingerprinted = blacksAreFingerprinted(modulesToCheck);

        int[] xrgbImage = new int[width * height];
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                if ((whitePixelsAreFingerprinted && source.isWhite(i, j))
                        || (blackPixelsAreFingerprinted && source.isBlack(i, j))) {
                    // The stored byte becomes the top 8 bits with the lower 24 bits zero; e.g.
                    // byte 0x80 reads as -128, shifts to 0x80000000 and the mask keeps just that.
                    int xrgbValue = ((buffer.get() << 24) & 0xff000000);
                    xrgbImage[index++] = xrgbValue;
                } else {
                    // Unselected modules get 0, so xrgbImage stays indexed row-major as j * width
                    // + i.
                    xrgbImage[index++] = 0;
                }
            }
        }

        return xrgbImage;
    }

    // --
    // writing
    // --

    @Override
    public byte[] toBytes(Fingerprint fp) {

        BinaryImage printingMatrix = fp.getPrintingMatrix();

        if (printingMatrix == null) {
            throw new IllegalArgumentException("Printing matrix necessary to serialize Fingerprint in V3");
        }

        // The public entry point always fingerprints white modules; the ordinal is still written
        // so fromBytes can decode any selection.
        ModulesToCheck modulesToCheck = ModulesToCheck.WHITE;
        return toBytes(fp, printingMatrix, modulesToCheck);
    }

    private byte[] toBytes(Fingerprint fp, BinaryImage printingMatrix, ModulesToCheck modulesToCheck) {

        // Count acts as a second return value: after writeCompressedXrgbValues it holds how many
        // bytes of xrgbBuffer are used.
        Count count = new Count();
        byte[] xrgbBuffer = writeCompressedXrgbValues(fp, printingMatrix, modulesToCheck, count);
        int[] bits = printingMatrix.asBits();

        int javaVersionHeader = Integer.BYTES;
        // Example: 30 white modules and a 3-int bit array give 20 + 12 + 30 = 62 bytes.
        int buffSize = javaVersionHeader
                + Integer.BYTES // image width: fp.getWidth()
                + Integer.BYTES // image height: fp.getHeight()
                + Integer.BYTES // modules to check ordinal: checkModules
                + Integer.BYTES // printing matrix int array size: bits.length
                + bits.length * Integer.BYTES // printing matrix bits
                + count.get(); // xrgb bytes

        ByteBuffer bb = ByteBuffer.allocate(buffSize);
        bb.putInt(VERSION_NUMBER);
        bb.putInt(fp.getWidth());
        bb.putInt(fp.getHeight());
        bb.putInt(modulesToCheck.ordinal());
        bb.putInt(bits.length);
        for (int bit : bits) {
            bb.putInt(bit);
        }
        // Only the first count bytes are copied; the rest of xrgbBuffer is scratch space.
        bb.put(xrgbBuffer, 0, count.get());
        return bb.array();
    }

    private byte[] writeCompressedXrgbValues(Fingerprint fp, BinaryImage printingMatrix,
            ModulesToCheck modulesToCheck, Count count) {

        // Sized for the ALL case, one byte per module, because the number of selected modules is
        // only known after the loop.
        byte[] tmp = new byte[printingMatrix.getWidth() * printingMatrix.getHeight()];
        for (int j = 0; j < printingMatrix.getHeight(); j++) {
            for (int i = 0; i < printingMatrix.getWidth(); i++) {
                if (isFingerprintedModule(printingMatrix, i, j, modulesToCheck)) {
                    int xrgbValue = fp.getXRGBValue(i, j);
                    // Keeps bits 24 to 31 of the value and drops the lower 24, so a round trip
                    // restores only this byte.
                    tmp[count.getAndInc()] = (byte) ((xrgbValue >> 24) & 0xff);
                }
            }
        }
        return tmp;
    }

    private boolean isFingerprintedModule(BinaryImage printingMatrix, int x, int y, ModulesToCheck modulesToCheck) {
        switch (modulesToCheck) {
            case WHITE:
                return printingMatrix.isWhite(x, y);
            case BLACK:
                return printingMatrix.isBlack(x, y);
            case ALL:
                return true;
            default:
                // Reached only by ModulesToCheck constants other than the three handled above.
                throw new RuntimeException("Impossible case " + modulesToCheck);
        }
    }

    private boolean whitesAreFingerprinted(ModulesToCheck modulesToCheck) {
        return modulesToCheck == ModulesToCheck.WHITE || modulesToCheck == ModulesToCheck.ALL;
    }

    private boolean blacksAreFingerprinted(ModulesToCheck modulesToCheck) {
        return modulesToCheck == ModulesToCheck.BLACK || modulesToCheck == ModulesToCheck.ALL;
    }

    /**
     * Mutable counter that lets the writer report how many bytes it filled.
     */
    private static class Count {

        private int index = 0;

        int getAndInc() {
            return index++;
        }

        int get() {
            return index;
        }
    }

    private static int max(int... is) {
        // Starting at Integer.MIN_VALUE means a null or empty array yields that value and never
        // wins in the 2-D overload.
        int max = Integer.MIN_VALUE;
        if (is != null)
            for (int i : is) {
                if (i > max) {
                    max = i;
                }
            }
        return max;
    }

    private static int max(int[]... ists) {
        int max = Integer.MIN_VALUE;
        for (int[] ints : ists) {
            int currentMax = max(ints);
            if (currentMax > max) {
                max = currentMax;
            }
        }
        return max;
    }
}
