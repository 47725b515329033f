package com.lorriria.ns.util;

/**
 * Easy manager for an average composed of an undefined number of values. Adding new values
 * affects the current average value immediately.
 */
public class EvolvingIntAverage {
	/**
	 * The int sum can overflow on many large samples, which would make the average wrong.
	 */
	private int sum = 0;
	private int count = 0;

	public void addSample(int value) {
		sum += value;
		count++;
	}

	public int getCurrentAverage() {
		// Integer division truncates toward zero, e.g. samples 1 and 2 give 1; with no samples the
		// average is 0.
		return count > 0 ? sum / count : 0;
	}
}
