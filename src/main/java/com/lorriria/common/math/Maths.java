package com.lorriria.common.math;

/**
 * Small numeric helpers.
 */
public final class Maths {

	private Maths() {
	}

	/**
	 * @return v clamped into [lo, hi]
	 */
	public static int constrained(int v, int lo, int hi) {
		return v < lo ? lo : (v > hi ? hi : v);
	}

	public static double constrained(double v, double lo, double hi) {
		return v < lo ? lo : (v > hi ? hi : v);
	}

	/**
	 * @return v modulo n, always in [0, n)
	 */
	public static int circular(int v, int n) {
		// Java's % keeps the sign of v, so circular(-1, 5) gives 4, not -1; n must be positive.
		final int m = v % n;
		return m < 0 ? m + n : m;
	}

	/**
	 * @return squared distance of a and b on a circle of the given period
	 */
	public static int circularDistance2(int a, int b, int period) {
		// For 350 and 10 on a period of 360: d is 340, the shortest way is 20, and the result is
		// 400.
		final int d = circular(a - b, period);
		final int shortest = Math.min(d, period - d);
		return shortest * shortest;
	}

	public static int distance2(int a, int b) {
		return (a - b) * (a - b);
	}

	/**
	 * @return index of the first minimum
	 */
	public static int argMin(double[] values) {
		int index = 0;
		// An empty array gives 0. A NaN never replaces the current minimum, since comparisons with
		// NaN are false.
		for (int i = 1; i < values.length; i++) {
			if (values[i] < values[index])
				index = i;
		}
		return index;
	}

	/**
	 * @return true when v is neither NaN nor infinite
	 */
	public static boolean isNumber(double v) {
		return !Double.isNaN(v) && !Double.isInfinite(v);
	}

	public static double max(double a, double b, double c) {
		return Math.max(a, Math.max(b, c));
	}

	public static double min(double a, double b, double c) {
		return Math.min(a, Math.min(b, c));
	}
}
