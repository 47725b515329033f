/*
 * Shrinks an image by keeping only the top-left pixel of each factor-by-factor block, with no
 * averaging.
 */
package com.lorriria.ns.image.transform;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.source.MonochromePixelsSource;

public class Downscaler {
	public static MonochromePixelsSource downscaled(MonochromeImage image, int factor) {
		// Integer division drops leftover rows and columns: a 10x7 image with factor 3 gives 3x2,
		// sampling x 0, 3 and 6.
		int width = image.getWidth() / factor;
		int height = image.getHeight() / factor;
		
		byte[] pixels = new byte[width * height];
		
		int index = 0;
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				pixels[index++] = (byte)(image.getValue(x * factor, y * factor) & 0xff);
			}
		}
		return new MonochromePixelsSource(width, height, pixels);
	}
}
