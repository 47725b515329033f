/*
 * Checks that rotateCounterClockwise swaps width and height and moves the last column to the top
 * row. The 3 x 2 source has rows 1 2 3 and 4 5 6, so rotated row 0 is 3 6 and row 2 is 1 4, while
 * the source keeps its rows.
 */
package com.lorriria.ns.symbology.qr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.zxing.LuminanceSource;

import org.junit.Test;

public class SimpleLuminanceSourceTest {

	@Test
	public void rotatesCounterClockwiseIntoANewSourceOfTheRotatedSize() {
		SimpleLuminanceSource source = new SimpleLuminanceSource(3, 2, new byte[]{1, 2, 3, 4, 5, 6});

		LuminanceSource rotated = source.rotateCounterClockwise();

		assertEquals(2, rotated.getWidth());
		assertEquals(3, rotated.getHeight());
		assertArrayEquals(new byte[]{3, 6}, rotated.getRow(0, null));
		assertArrayEquals(new byte[]{1, 4}, rotated.getRow(2, null));
		assertArrayEquals(new byte[]{1, 2, 3}, source.getRow(0, null));
	}
}
