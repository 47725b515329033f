/*
 * Reduces an image to the mean RGB colour, 0..1 per channel, of random pixels in a centred disc
 * whose radius is a third of the shorter side, and scores two fingerprints by negative squared
 * distance.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Arrays;
import java.util.Random;

class AverageFingerprint extends SkuFingerprint {
	float[] averageColor;

	AverageFingerprint(int w, int h, int[] rgbis) {
		super(w, h, rgbis);
	}

	public AverageFingerprint(String name, SourceImage sky, SourceImage cin) {
		super(name, sky, cin);
	}

	void computeFingerPrint(int w, int h, int[] rgbis) {
		averageColor = new float[3];
		Arrays.fill(averageColor, 0f);

		int radius = Math.min(w, h) / 3;
		int rad2 = radius * radius;
		int rad = radius * 2;
		int x0 = w / 2, y0 = h / 2;
		// One sample per ten cells of the bounding square, e.g. w=300, h=600 gives radius 100, rad
		// 200 and 4000 samples. Since count grows only on accepted points, exactly that many
		// pixels are summed.
		float countTotal = rad * rad / 10;
		Random rnd = new Random(System.currentTimeMillis());

		// sample random points inside the disc of the given radius around the image center
		for (int count = 0; count < countTotal;) {
			int x = rnd.nextInt() & 0x7FFFFFFF;
			int y = rnd.nextInt() & 0x7FFFFFFF;

			// Masking the sign bit keeps the remainder non-negative, so offsets fall in [-radius,
			// radius) before the disc test.
			x %= rad;
			y %= rad;
			x -= radius;
			y -= radius;

			if ((x * x + y * y) < rad2) {
				count++;
				int rgbi = rgbis[(y + y0) * w + x + x0];
				averageColor[0] += (float) ((rgbi >> 16) & 0xFF) / 255f;
				averageColor[1] += (float) ((rgbi >> 8) & 0xFF) / 255f;
				averageColor[2] += (float) (rgbi & 0xFF) / 255f;
			}
		}

		for (int i = 0; i < averageColor.length; i++)
			averageColor[i] /= countTotal;
	}

	float compare(SkuFingerprint fp) {
		float[] color2 = ((AverageFingerprint) fp).averageColor;
		float diffs = 0;

		for (int i = 0; i < averageColor.length; i++) {
			// Identical colours score 0 and any difference is negative, so a larger value means
			// more similar.
			diffs -= ((averageColor[i] - color2[i]) * (averageColor[i] - color2[i]));
		}

		return diffs;
	}
}
