package com.lorriria.gs.gems.codec.quark.decoding.phone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of colour samples (r, g, b in 0..1); reduce() merges them into the mean colours of coarse colour bins.
 */
public class ColorSet implements Serializable {

	private static final int LEVELS = 8;

	private List<float[]> colors = new ArrayList<>();

	public void add(float[] rgb) {
		colors.add(rgb);
	}

	public void reduce() {
		final Map<Integer, float[]> bins = new LinkedHashMap<>();
		for (float[] rgb : colors) {
			int key = 0;
			for (float c : rgb)
				key = key * LEVELS + Math.min(LEVELS - 1, (int) (c * LEVELS));
			// Slot 3 counts the samples of the bin; LinkedHashMap keeps bins in first-seen order.
			final float[] sum = bins.computeIfAbsent(key, k -> new float[4]);
			for (int i = 0; i < 3; i++)
				sum[i] += rgb[i];
			sum[3]++;
		}
		final List<float[]> reduced = new ArrayList<>(bins.size());
		for (float[] sum : bins.values())
			reduced.add(new float[] { sum[0] / sum[3], sum[1] / sum[3], sum[2] / sum[3] });
		// The samples are replaced, so a second reduce() bins the means.
		colors = reduced;
	}
}
