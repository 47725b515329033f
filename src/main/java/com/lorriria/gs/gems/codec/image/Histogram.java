/*
 * Collects integer samples and answers percentile-style limits. update() lazily rebuilds a count
 * array indexed by value minus min whenever add has run. The limit methods walk that array from
 * the low or high end until the running count reaches a percentage of all samples.
 */
package com.lorriria.gs.gems.codec.image;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

public class Histogram implements Serializable {

	/**
	 * min/max and array are only valid after update(); getMaxValue does not
	 * call it.
	 */
	int min = Integer.MAX_VALUE;
	int max = Integer.MIN_VALUE;
	int[] array = null;
	boolean updateNeeded = true;
	/**
	 * Every sample is kept, so memory grows with each add.
	 */
	Vector<Integer> values = new Vector<Integer>();

	public void clear() {
		values.clear();
	}

	public void add(int value) {
		values.add(value);
		updateNeeded = true;
	}

	void update() {
		if (!updateNeeded) {
			return;
		}
		min = Integer.MAX_VALUE;
		max = Integer.MIN_VALUE;

		for (int i = 0; i < values.size(); i++) {
			int v = values.elementAt(i);
			if (v < min)
				min = v;
			if (v > max)
				max = v;
		}

		// Samples {3,5,5} give min 3 and counts [1,0,2].
		array = new int[max - min + 1];
		Arrays.fill(array, 0);

		for (int i = 0; i < values.size(); i++) {
			int v = values.elementAt(i);
			int index = v - min;
			array[index]++;
		}
		updateNeeded = false;
	}

	public int getLowLimit(float percent) {
		update();
		// Threshold = round(size * percent / 100), e.g. 200 samples at 5% gives 10.
		int pixel_on_threhold = Math.round(values.size() * percent / 100.0f);
		int i = 0;
		for (int n = 0; n < pixel_on_threhold;) {
			n += array[i];
			i++;
		}
		// i is one past the bin where the count reached the threshold: [1,0,2] with min 3 at 50%
		// (threshold 2) returns 6.
		return i + min;
	}

	public float getAverageLowLimit(float percent) {
		update();
		int pixel_on_threhold = Math.round(values.size() * percent / 100.0f);
		int i = 0;
		int n = 0;
		float m = 0;
		while (n < pixel_on_threhold && i < array.length) {
			n += array[i];
			// m sums offset times count, so m/n is the mean offset of every counted sample, whole
			// last bin included: [1,0,2] at 50% gives 4/3 + 3 ≈ 4.33.
			m += i * array[i];
			i++;
		}
		return m / n + min;
	}



	public int getHighLimit(float percent) {
		update();
		int pixel_on_threhold = Math.round(values.size() * percent / 100.0f);
		int i = array.length - 1;
		if (i < 0)
			i = 0;
		// i drops after each bin, so [1,0,2] with min 3 at 50% stops with i = 1 and returns 4.
		for (int n = 0; n < pixel_on_threhold && i >= 0; i--) {
			n += array[i];
		}
		return i + min;
	}

	public float getAverageHighLimit(float percent) {
		update();
		int pixel_on_threhold = Math.round(values.size() * percent / 100.0f);
		int i = array.length - 1;
		int n = 0;
		float m = 0;
		while (n < pixel_on_threhold && i >= 0) {
			n += array[i];
			m += i * array[i];
			i--;
		}
		return m / n + min;
	}

	public int getMaxValue() {
		return max;
	}

	public float getHighestPercent() {
		if (values.size() > 0) {
			update();
			// Share of samples equal to the maximum: [1,0,2] gives 200/3 ≈ 66.7.
			return (array[array.length - 1] * 100.0f) / values.size();
		} else {
			return 0.0f;
		}
	}
}
