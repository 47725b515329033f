/*
 * Strategy that maps packed RGB pixel ints to one gray byte each.
 */
package com.lorriria.gssd.ssavp.image.conversions;

public interface RGBGrayscaler {

	byte[] rgbToGrayscale(int[] rgbData);
}
