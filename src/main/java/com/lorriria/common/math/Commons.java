/*
 * Copies boxed lists into primitive arrays index by index, so a null element throws
 * NullPointerException on unboxing.
 */
package com.lorriria.common.math;

import java.util.List;

/**
 * List to array conversions.
 */
public final class Commons {

	private Commons() {
	}

	public static int[] integerListToArray(List<Integer> list) {
		final int[] array = new int[list.size()];
		// On a linked list each get walks the list, so the copy takes quadratic time.
		for (int i = 0; i < array.length; i++)
			array[i] = list.get(i);
		return array;
	}

	public static long[] longListToArray(List<Long> list) {
		final long[] array = new long[list.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = list.get(i);
		return array;
	}

	/**
	 * Despite its name, takes and returns doubles.
	 */
	public static double[] floatListToArray(List<Double> list) {
		final double[] array = new double[list.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = list.get(i);
		return array;
	}
}
