package com.lorriria.ns.fingerprint.serializer;

import com.lorriria.ns.fingerprint.Fingerprint;
import com.lorriria.ns.fingerprint.RealFingerprint;

/**
 * It is the data when the code really was a square BarCode, so no virtual fingerprint was built.
 */
public enum V0_FingerprintSerializer implements FingerprintSerializer {
    INSTANCE;

    /**
     * Raw square payloads with one X byte per module and no header; the format is recognized only
     * by its exact length.
     */
    private static final int[] SERIALIZED_LENGTHS = new int[] { 29 * 29, // 841
            25 * 25, // 625
            21 * 21, // 441
            33 * 33, // 1089
            37 * 37, // 1369
    };
    private static final int MAX_SERIALIZED_LENGTH = 37 * 37;
    private static final int MIN_SERIALIZED_LENGTH = 21 * 21;

    @Override
    public boolean checkVersion(byte[] data) {
        if (data.length < MIN_SERIALIZED_LENGTH || data.length > MAX_SERIALIZED_LENGTH) {
            return false;
        }
        for (int len : SERIALIZED_LENGTHS) {
            if (data.length == len) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Fingerprint fromBytes(byte[] data) {
        // Exact for the accepted lengths, e.g. 841 bytes gives width 29.
        final int width = (int) Math.sqrt(data.length);
        final int length = width * width;
        // Builds the XRGB representation with best effort (keeps alpha values only)
        int[] xrgbValues = new int[length];

        for (int i = 0; i < length; i++) {
            // Only alpha is restored, and the mask discards the sign extension of the byte.
            xrgbValues[i] = data[i] << 24 & 0xFF000000;
        }

        // Marked legacy because only the X channel survives this format.
        return new RealFingerprint(width, width, xrgbValues, true);
    }

    @Override
    public byte[] toBytes(Fingerprint fp) {
        // legacy format keeps the X values only
        return fp.getXValues();
    }
}
