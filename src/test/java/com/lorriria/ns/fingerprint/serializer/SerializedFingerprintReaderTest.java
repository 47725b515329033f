/*
 * Round-trips one 26 x 12 RealFingerprint through the V1, V2 and V3 serializers and reads each
 * result back with SerializedFingerprintReader. It also checks that a bare 441-byte buffer reads
 * as a 21 x 21 fingerprint and that 100 bytes read as null. Finally it round-trips the printing
 * matrix through ImagesSerializer.
 */
package com.lorriria.ns.fingerprint.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorriria.ns.fingerprint.Fingerprint;
import com.lorriria.ns.fingerprint.RealFingerprint;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.serializer.ImagesSerializer;
import com.lorriria.ns.image.source.BinaryPixelsSource;

import org.junit.Test;

public class SerializedFingerprintReaderTest {

    private static final int W = 26, H = 12;

    @Test
    public void readsEveryVersionBackAndSerializesThePrintingMatrix() {
        BinaryPixelsSource matrix = BinaryPixelsSource.newWhiteInstance(W, H);
        int[] xrgb = new int[W * H];
        for (int i = 0; i < xrgb.length; i++) {
            // Each value packs X = i % 200 into the top byte, fixed red and green bytes, and blue
            // = i % 256, so pixel 77 has blue 77.
            xrgb[i] = (i % 200) << 24 | 0x102000 | (i % 256);
            // Every third pixel is black in the printing matrix, so pixel 78 is black and pixel 77
            // is white.
            if (i % 3 == 0) {
                matrix.setBlack(i % W, i / W);
            }
        }
        RealFingerprint fp = new RealFingerprint(W, H, xrgb, matrix);

        Fingerprint v1 = SerializedFingerprintReader.INSTANCE.fromBytes(V1_FingerprintSerializer.INSTANCE.toBytes(fp));
        assertEquals(W, v1.getWidth());
        assertEquals(xrgb[77], v1.getXRGBValues()[77]);

        byte[] v2Bytes = V2_FingerprintSerializer.INSTANCE.toBytes(fp);
        // Expected length is 12 + 26 * 12 = 324 bytes.
        assertEquals(12 + W * H, v2Bytes.length);
        Fingerprint v2 = SerializedFingerprintReader.INSTANCE.fromBytes(v2Bytes);
        assertEquals(H, v2.getHeight());
        assertEquals(77, v2.getBlueValues()[77]);

        Fingerprint v3 = SerializedFingerprintReader.INSTANCE.fromBytes(V3_FingerprintSerializer.INSTANCE.toBytes(fp));
        assertEquals(W, v3.getWidth());
        assertEquals(fp.getXValues()[77], v3.getXValues()[77]); // a white module keeps its X
        assertEquals(0, v3.getXValues()[78]); // a black one is not kept
        assertTrue(v3.getPrintingMatrix().isBlack(78 % W, 78 / W));

        Fingerprint v0 = SerializedFingerprintReader.INSTANCE.fromBytes(new byte[21 * 21]);
        assertEquals(21, v0.getWidth());
        // 100 bytes match none of the accepted forms, so the reader returns null.
        assertNull(SerializedFingerprintReader.INSTANCE.fromBytes(new byte[100]));

        byte[] matrixBytes = ImagesSerializer.INSTANCE.toBytes(matrix);
        // 8 bytes plus one bit per pixel, rounded up to whole bytes: 8 + (312 + 7) / 8 = 47.
        assertEquals(8 + (W * H + 7) / 8, matrixBytes.length);
        BinaryImage back = ImagesSerializer.INSTANCE.getBinaryImageFromBytes(matrixBytes);
        for (int i = 0; i < W * H; i++) {
            assertEquals(matrix.isWhite(i % W, i / W), back.isWhite(i % W, i / W));
        }
    }
}
