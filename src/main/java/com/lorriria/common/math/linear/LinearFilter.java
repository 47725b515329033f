/*
 * Builds one-dimensional linear filters from an odd-length float mask and applies them to int,
 * long, float and double arrays. Static generators produce masks (mean, Gaussian, derivative and
 * peak-detector shapes), each passing the same odd-width checks as the constructor. The mask is
 * fixed at construction, while padding mode and padding value are mutable settings read on every
 * call. processedAt centers the mask on one index, maps each position through Padding.indexOf and
 * uses the padding value wherever that returns -1; process repeats this for every index into a new
 * array of equal length.
 */
package com.lorriria.common.math.linear;

import com.lorriria.common.math.Maths;

import java.util.Arrays;

public class LinearFilter {

	/**
	 * <code>
	 * {@value #NONE} -> invalid index in case of out of boundary,
	 * {@value #EDGE} -> nearest index in case of out of boundary,
	 * {@value #CIRCULAR} -> circular index in case of out of boundary,
	 * {@value #SYMMETRIC} -> symmetric index in case of out of boundary
	 * </code>
	 */
	public enum Padding {

		NONE, EDGE, CIRCULAR, SYMMETRIC;

		/**
		 * Positions inside the array come back unchanged in every mode; NONE gives -1 outside,
		 * which processedAt replaces with the padding value. EDGE clamps: with length 4, -3 gives
		 * 0 and 5 gives 3.
		 */
		public int
		indexOf(final int i, final int length) {
			if (length < 1) throw new IllegalArgumentException("invalid length: "+length+", expected > 0");
			switch (this) {
				case NONE:
					return (i < length && i >= 0) ? i : -1;
				case EDGE:
					return (i >= 0) ? ((i < length) ? i : length-1) : 0;
				case CIRCULAR:
					return (i < length && i >= 0) ? i : Maths.circular(i,length);
				case SYMMETRIC:
					// For negative i, the reflection -i-1 maps -1 to 0 and -2 to 1; bit 0 of the
					// number of whole lengths beyond the edge picks whether the reflected or the
					// raw position goes to Maths.circular, and the same choice is made past the
					// upper end.
					if (i < 0) return Maths.circular ((((-i)-1)/length & 1) == 0 ? (-i)-1 : i,length);
					if (i >=length) return Maths.circular(((i/length & 1) != 0 ? (-i)-1 : i),length);
					// Falls through to return i, which covers in-range positions.
					break;
				default:
					throw new IllegalArgumentException("unimplemented padding: "+this);
			}
			return i;
		}
	}

	/**
	 * Until changed, outside positions read 0; both setters return this for chaining and take
	 * effect on the next processedAt call.
	 */
	private Padding padding = Padding.NONE;
	private double paddingValue = 0;

	private final float[] filterMask;

	/**
	 * Keeps the caller's array itself, so later writes to it change this filter, whereas
	 * filterMask() returns a copy; null throws NullPointerException, and zero or even length
	 * throws IllegalArgumentException.
	 */
	public LinearFilter(final float filterMask[]) {
		this.filterMask = checkedFilter(filterMask);
	}

	public float[]
	filterMask() {
		return Arrays.copyOf(filterMask,filterMask.length);
	}

	public int
	filterWidth() {
		return filterMask.length;
	}

	public LinearFilter
	padding(Padding padding) {
		if (padding == null) throw new NullPointerException("null padding");
		this.padding = padding;
		return this;
	}

	public Padding
	padding() {
		return padding;
	}

	public LinearFilter
	paddingValue(double paddingValue) {
		this.paddingValue = paddingValue;
		return this;
	}

	public double
	paddingValue() {
		return paddingValue;
	}

	public double
	paddingValueAsDouble() {
		return paddingValue;
	}

	public float
	paddingValueAsFloat() {
		return (float) paddingValue;
	}

	public long
	paddingValueAsLong() {
		// Rounds half up: 2.5 becomes 3 and -2.5 becomes -2.
		return Math.round(paddingValue);
	}

	public int
	paddingValueAsInt() {
		return (int) Math.round(paddingValue);
	}

	/**
	 * Linear Filter Kernels Generators
	 */
	public static float[]
	getLowpassMeanFilterMask(int filterWidth) {
		filterWidth  = checkedFilterWidth(filterWidth);
		final float[] filterMask = new float[filterWidth];
		Arrays.fill(filterMask, 1.0f / filterWidth);
		return filterMask;
	}

	public static float[]
	getLowpassGaussianFilterMask(int filterWidth, final float sigma) {
		filterWidth = checkedFilterWidth(filterWidth);

		// Throw exception if the Sigma is negative or zero
		if (sigma <= 0)
		throw new IllegalArgumentException("negative or zero Gaussian sigma: "+sigma);

		// Create filter mask
		final float filterMask []= new float[filterWidth];

		// Construct filter mask
		// gaussian(x,sig) = exp(-x^2 / 2*sig^2)
		float sum = 0.0f;
		// j is the center index; the loop fills only the left half with exp(-(i-j)^2/(2*sigma^2))
		// and sums it, and the center and right half are then set to 1 and a mirror of the left.
		int i = 0, j = filterWidth / 2;
		for (final float d = 2.0f *sigma* sigma; i < j; ++i)
		 sum += filterMask[i] = (float) Math.exp(-(i-j)*(i-j)/d);
		// Mirror the left half onto the right half around the center
		for (filterMask[j++]=1, --i; j < filterWidth; ++j, --i)
		 filterMask[j] = filterMask[i];

		// Normalize the filter mask
		float factor = 2.0f * sum + 1.0f;
		// The center is 1 and both halves sum to sum, so dividing by 2*sum+1 makes the mask total
		// 1. Width 5, sigma 1: left values 0.135 and 0.607, factor 2.484, mask ≈ 0.054, 0.244,
		// 0.403, 0.244, 0.054.
		for (i = 0; i < filterWidth; ++i) filterMask[i] /= factor;

		return filterMask;
	}

	public static final float[]
    getGradient1stDerivateFilterMask(int filterInnerWidth, int filterOuterWidth) {
		final int[] outerInnerWidths = checkedFilterInnerAndOuterWidths(filterInnerWidth,filterOuterWidth);
		filterInnerWidth = outerInnerWidths[0];
		filterOuterWidth = outerInnerWidths[1];
		final float[] filterMask = new float[filterOuterWidth];
		Arrays.fill(filterMask,0.0f);
		// Both widths are odd and outer is larger, so the difference is even and half is at least
		// 1, which keeps 1/d finite. Inner 1, outer 5 gives [-0.5, -0.5, 0, 0.5, 0.5].
		final int half = (filterOuterWidth-filterInnerWidth)/2;
		final float d  = half;
		int i;
		for(i = 0; i < half; ++i)
		 filterMask[i] = -1.0f/d;
		for(i = half+filterInnerWidth; i < filterOuterWidth; ++i)
		 filterMask[i] = +1.0f/d;
		return filterMask;
	}

	public static final float[]
	getGradient2ndDerivateFilterMask(int filterInnerWidth, int filterOuterWidth) {
		final int[] outerInnerWidths = checkedFilterInnerAndOuterWidths(filterInnerWidth,filterOuterWidth);
		filterInnerWidth = outerInnerWidths[0];
		filterOuterWidth = outerInnerWidths[1];
		final float[] filterMask = new float[filterOuterWidth];
		final float dI = filterInnerWidth;
		final int half = (filterOuterWidth-filterInnerWidth)/2;
		final float dH = half;
		// Inner 3, outer 7 gives [0.5, 0.5, -0.667, -0.667, -0.667, 0.5, 0.5]; the outer lobes sum
		// to +2 and the inner block to -2, so the mask sums to zero.
		int i1= half, i2 = filterInnerWidth+i1;
		int i;
		for(i = 0; i < i1; ++i)
		 filterMask[i] = +1.0f/dH;
		for(i = i2; i < filterOuterWidth; ++i)
		 filterMask[i] = +1.0f/dH;
		for(; i1<i2; ++i1)
		 filterMask[i1] = -2.0f/dI;
		return filterMask;
	}

	public static final float[]
	getGradientPeakDetectorFilterMask(int filterInnerWidth, int filterOuterWidth) {
		final int[] outerInnerWidths = checkedFilterInnerAndOuterWidths(filterInnerWidth,filterOuterWidth);
		filterInnerWidth = outerInnerWidths[0];
		filterOuterWidth = outerInnerWidths[1];
		// The same magnitudes as the 2nd derivative mask with signs swapped: inner 3, outer 7
		// gives [-0.5, -0.5, 0.667, 0.667, 0.667, -0.5, -0.5].
		final int i1 = (filterOuterWidth-filterInnerWidth)/2, i2 = i1 + filterInnerWidth;
		final float[] filterMask = new float[filterOuterWidth];
		final float dI = filterInnerWidth;
		final float dH = i1;
		int i;
		for(i = 0; i < i1; ++i)
		 filterMask[i] = -1.0f/dH;
		for(i = i1; i < i2; ++i)
		 filterMask[i] = 2.0f/dI;
		for(; i < filterOuterWidth; ++i)
		 filterMask[i] = -1.0f/dH;
		return filterMask;
	}

	/**
	 * Gradient Gaussian Filter Kernel Generator
	 *
	 * @param gaussianFilterWith - odd integer value > 0
	 * @param gaussianSigma - positive float value > 0
	 * @return gradient gaussian filter kernel
	 */
	public static final float[]
	getGradientGaussianPeakDetectorFilterMask(int gaussianFilterWith, float gaussianSigma) {
		gaussianFilterWith = checkedFilterWidth(gaussianFilterWith);
		float[] filterMask = getLowpassGaussianFilterMask(gaussianFilterWith,gaussianSigma);
		// The mean of the normalized Gaussian is about 1/width; subtracting it and doubling gives
		// a mask summing to about zero. Width 5, sigma 1 ≈ -0.291, 0.088, 0.405, 0.088, -0.291;
		// width 1 gives [0].
		float i = 0.0f;
		for(int j = 0; j < gaussianFilterWith; ++j)
		 i += filterMask[j];
		i /= gaussianFilterWith;
		for(int fi = 0; fi < gaussianFilterWith; ++fi)
		 filterMask[fi] = 2.0f * (filterMask[fi] - i);
		return filterMask;
	}

	/**
	 * Linear Filter Kernel Calculators
	 *
	 * @param array -> original array
	 * @param i -> index at which the filter is applied
	 * @return filtered value at the given index
	 */
	public int
	processedAt(final int array[], final int i) {
		// The mask is laid over positions i - width/2 onward without being reversed, so width 3 at
		// i=0 reads -1, 0 and 1, with -1 going through padding. The padding value is rounded first
		// (2.6 becomes 3), and the double sum is rounded to the nearest int.
		final int paddingValue = paddingValueAsInt();
		int to = i - (filterMask.length>>>1), index;
		double y = 0.0f;
		for(int mi = 0; mi < filterMask.length; ++mi, ++to) {
			index = padding.indexOf(to,array.length);
			y += ((index < 0) ? paddingValue : array[index]) * filterMask[mi];
		}
		return (int) Math.round(y);
	}

	public long
	processedAt(final long array[], final int i) {
		// Same as the int version, in long.
		final long backgroundValue = paddingValueAsLong();
		int to = i - (filterMask.length>>>1), index;
		double y = 0.0f;
		for(int mi = 0; mi < filterMask.length; ++mi, ++to) {
			index = padding.indexOf(to,array.length);
			y += ((index < 0) ? backgroundValue : array[index]) * filterMask[mi];
		}
		return Math.round(y);
	}

	public float
	processedAt(final float array[], final int i) {
		// The padding value is cast to float, and the double sum is narrowed to float without
		// rounding to an integer.
		final float paddingValue = paddingValueAsFloat();
		int to = i - (filterMask.length>>>1), index;
		double y = 0.0f;
		for(int mi = 0; mi < filterMask.length; ++mi, ++to) {
			index = padding.indexOf(to,array.length);
			y += ((index < 0) ? paddingValue : array[index]) * filterMask[mi];
		}
		return (float) y;
	}

	public double
	processedAt(final double array[], final int i) {
		// Uses the padding value unrounded.
		int index, to = i - (filterMask.length>>>1);
		double y = 0.0; for(int mi = 0; mi < filterMask.length; ++mi, ++to) {
		 index = padding.indexOf(to,array.length);
		 y += ((index < 0) ? paddingValue : array[index]) * filterMask[mi];
		}
		return y;
	}

	/**
	 * Linear Filter Array Operators (non-destructive, return a new filtered array)
	 *
	 * @param array -> original array
	 * @return filtered array
	 */
	public int[]
	process(final int array[]) {
		// Each output reads only the input, never result, so earlier outputs don't feed later
		// ones; an empty array gives an empty result without calling indexOf.
		final int result[] = new int[array.length];
		for(int i =0; i < array.length;++i)
		 result[i]=processedAt(array,i);
		return result;
	}

	public long[]
	process(final long array[]) {
		final long result[] = new long[array.length];
		for(int i =0; i < array.length;++i)
		 result[i]=processedAt(array,i);
		return result;
	}

	public float[]
	process(final float array[]) {
		final float result[] = new float[array.length];
		for(int i =0; i < array.length;++i)
		 result[i]=processedAt(array,i);
		return result;
	}

	public double[]
	process(final double array[]) {
		final double result[] = new double[array.length];
		for(int i =0; i < array.length;++i)
		 result[i]=processedAt(array,i);
		return result;
	}

	///////////////////Filter Arguments Check Utility Methods//////////////

	public static float[]
	checkedFilter(final float[] filterMask) {
		if (filterMask == null) throw new NullPointerException("null filter mask");
		checkedFilterWidth(filterMask.length);
		return filterMask;
	}

	private static int
	checkedFilterWidth(final int filterWidth) {
		// Rejects zero, negative and even widths; an odd width gives the mask a single center
		// element at width/2.
		if (filterWidth <= 0) throw new IllegalArgumentException("negative or zero filterMask width: "+filterWidth);
		if ((filterWidth&1) == 0) throw new IllegalArgumentException(
		"invalid filter width: "+filterWidth+", should be odd e.g.: "+(filterWidth+1));
		return filterWidth;
	}

	private static int[]
	checkedFilterInnerAndOuterWidths(final int filterInnerWidth, final int filterOuterWidth) {
		// Returns {inner, outer}, which callers read as [0] and [1]; equal widths are rejected, so
		// the outer lobes are never empty.
		final int i0 = checkedFilterWidth(filterInnerWidth), i1 = checkedFilterWidth(filterOuterWidth);
		if(i1>i0)  return Arrays.copyOf(new int[]{i0,i1},2);
		else throw new IllegalArgumentException("invalid filter inner & outer widths"+
		", inner: "+i0+
		", outer: "+i1+", expected outer width > inner width");
	}

}
