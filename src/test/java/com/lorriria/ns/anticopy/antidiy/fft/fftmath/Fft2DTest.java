package com.lorriria.ns.anticopy.antidiy.fft.fftmath;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Fft2DTest {

    /** Two 8 x 8 squares side by side, rows alternating 150 and 50: mean 100, row contrast 50. */
    private static byte[] twoSquaresOfStripes() {
        byte[] buffer = new byte[16 * 8];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 16; x++) {
                // 150 does not fit a signed byte and is stored as -106. The sums expected below
                // hold only if samples are read unsigned.
                buffer[y * 16 + x] = (byte) (y % 2 == 0 ? 150 : 50);
            }
        }
        return buffer;
    }

    @Test
    public void dcAndMiddleRowStartAreAveragedOverAllSquares() {
        // per square: DC = 100 * 64 = 6400, start of middle row = |sum of (-1)^y * v| = 50 * 64 = 3200
        float[] half = new Fft2D(8).doFft(twoSquaresOfStripes(), 16, false);
        assertEquals(6400f, half[0], 0.5f);
        float[] full = new Fft2D(8).doFullFft(twoSquaresOfStripes(), 16, false);
        assertEquals(6400f, full[0], 0.5f);
        // Index 8 * 4 is the start of row 4 of the 8 x 8 output, its middle row.
        assertEquals(3200f, full[8 * 4], 0.5f);
    }
}
