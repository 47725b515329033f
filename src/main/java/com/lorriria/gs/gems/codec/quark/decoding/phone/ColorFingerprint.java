package com.lorriria.gs.gems.codec.quark.decoding.phone;

import com.lorriria.gs.gems.codec.image.SourceImage;

/**
 * Fingerprint of an image by its coarse colour histogram (4 levels a channel), normalized to the pixel count.
 */
class ColorFingerprint extends SkuFingerprint {
	float[] histogram;

	ColorFingerprint(int w, int h, int[] rgbis) {
		super(w, h, rgbis);
	}

	public ColorFingerprint(String name, SourceImage rgb24, SourceImage icon) {
		super(name, rgb24, icon);
	}

	@Override
	void computeFingerPrint(int w, int h, int[] rgbis) {
		histogram = new float[64];
		final int n = w * h;
		for (int i = 0; i < n; i++) {
			final int rgb = rgbis[i];
			// Top 2 bits of each channel: red bits 22-23 to index bits 4-5, green 14-15 to 2-3,
			// blue 6-7 to 0-1. For 0xFF8040 that gives 0x30 | 0x8 | 0x1, which is 57.
			histogram[((rgb >> 18) & 0x30) | ((rgb >> 12) & 0xc) | ((rgb >> 6) & 0x3)]++;
		}
		for (int i = 0; i < histogram.length; i++)
			histogram[i] /= n;
	}

	/**
	 * Negative L1 distance of the histograms, so larger means closer.
	 */
	@Override
	float compare(SkuFingerprint fp) {
		// Only compares with another ColorFingerprint; any other type throws ClassCastException.
		final float[] other = ((ColorFingerprint) fp).histogram;
		float diffs = 0;
		for (int i = 0; i < histogram.length; i++)
			diffs -= Math.abs(histogram[i] - other[i]);
		return diffs;
	}
}
