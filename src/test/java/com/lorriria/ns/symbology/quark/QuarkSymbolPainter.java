package com.lorriria.ns.symbology.quark;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.lorriria.gs.gems.codec.quark.common.QuarkCode;
import com.lorriria.gs.gems.codec.quark.common.QuarkSymbology;

/**
 * Paints the 6x2 Quark of {@link QuarkSymbology}: one byte per 4x4 atom of {@code DataQuark4},
 * atoms row by row, data then the Reed-Solomon bytes that {@code QuarkRsDecoder} corrects; in each
 * bit pair the uppercase module is the bright one when the bit is set.
 */
final class QuarkSymbolPainter {

    /**
     * The first available version fixes the pattern, the atom layout and the Reed-Solomon count
     * used below.
     */
    static final QuarkCode CODE = QuarkSymbology.getByDescription(QuarkSymbology.getAvailableVersions()[0]);

    private QuarkSymbolPainter() {
    }

    /** The 6 data bytes that the phone decoder reads as six 7-bit characters. */
    static byte[] sevenBitsData(String sixChars) {
        // Needs at least six characters, each below 128. A higher one spills into the previous
        // character's bits, and characters after the sixth are ignored.
        long packed = 0;
        for (int i = 0; i < 6; i++) {
            packed = (packed << 7) | sixChars.charAt(i);
        }
        byte[] data = new byte[6];
        for (int i = 0; i < 6; i++) {
            // The 42 packed bits sit at the low end of 48, so byte 0 holds six zero bits and then
            // the first character's top two; for "ABCDEF", 'A' (1000001) gives data[0] = 2.
            data[i] = (byte) (packed >> (8 * (5 - i)));
        }
        return data;
    }

    static byte[] codewords(byte[] data) {
        // The error correction bytes are counted for the first EC percentage and appended after
        // the data.
        int ecCount = CODE.getRsSize(QuarkCode.EC_PERCENTS[0]);
        int[] words = new int[data.length + ecCount];
        for (int i = 0; i < data.length; i++) {
            // Masked to 0 to 255, since a negative byte is no symbol of GF(256).
            words[i] = data[i] & 0xff;
        }
        // The encoder writes the Reed-Solomon bytes into the last ecCount entries, in place.
        new ReedSolomonEncoder(GenericGF.QR_CODE_FIELD_256).encode(words, ecCount);
        byte[] codewords = new byte[words.length];
        for (int i = 0; i < words.length; i++) {
            codewords[i] = (byte) words[i];
        }
        return codewords;
    }

    /**
     * Grey levels of a w x h image with the symbol's top left corner at (x0, y0), turned by angle
     * degrees; each module is a square dot of dotSize pixels, bright dots on dark when brightDots,
     * else dark dots on bright.
     */
    static int[] paint(int w, int h, byte[] codewords, float x0, float y0, float raster, float angle,
                       float dotSize, boolean brightDots, int dark, int bright) {
        String[] pattern = CODE.getQuark().getPattern();
        int modules = CODE.getQuark().getModuleCount();
        double a = Math.toRadians(angle);
        int[] grey = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Half a pixel is added so each pixel is sampled at its centre.
                double dx = x + 0.5 - x0;
                double dy = y + 0.5 - y0;
                // The offset is turned back by angle and scaled to modules, so (u, v) counts
                // columns and rows of the symbol.
                double u = (dx * Math.cos(a) + dy * Math.sin(a)) / raster;
                double v = (-dx * Math.sin(a) + dy * Math.cos(a)) / raster;
                int col = (int) Math.floor(u);
                int row = (int) Math.floor(v);
                // The dot is centred in its module cell; a dotSize of raster or more fills the
                // whole cell.
                boolean inDot = Math.abs(u - col - 0.5) * raster < dotSize / 2 && Math.abs(v - row - 0.5) * raster < dotSize / 2;
                // Between dots and outside the symbol, the background is dark for bright dots and
                // bright for dark ones.
                boolean lit = !brightDots;
                if (inDot && col >= 0 && row >= 0 && col < CODE.getColumns() && row < CODE.getRows()) {
                    // Atoms run row by row, modules x modules each, in the same order as the data
                    // bytes.
                    int atom = (row / modules) * CODE.getCodeAtomWidth() + col / modules;
                    char letter = pattern[row % modules].charAt(col % modules);
                    // The letter names the bit: 'a' is bit 0, 'b' bit 1, and so on.
                    int bit = (codewords[atom] >> (Character.toLowerCase(letter) - 'a')) & 1;
                    // An uppercase module lights when its bit is set, a lowercase one when it is
                    // clear.
                    lit = Character.isUpperCase(letter) == (bit == 1);
                }
                grey[y * w + x] = lit ? bright : dark;
            }
        }
        return grey;
    }
}
