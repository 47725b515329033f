package com.lorriria.ns.image.transform;

import java.util.Arrays;

/**
 * This class is a low pass filter which is applying a mask on a single band.
 */
public class LowPassFilter {

	/**
	 * Shared static buffers are reused between calls, so concurrent calls or keeping an earlier
	 * result after another call see overwritten data.
	 */
	private static int[] lowX;
	private static byte[] result;

	/**
	 * Low pass filter operation with a mask of 2*window+1.
	 * @param window mask size of the filter
	 * @param pixels pixels values to be filtered
	 * @param width dimension of the image
	 * @param height dimension of the image
	 * @param lineStride number of pixels per line of the image
	 * @return the image filtered
	 */
	public static byte[] lowPass(int window, byte[] pixels, int width, int height, int lineStride) {

		// Allocate needed memory for the output
		if (result == null || result.length < pixels.length) {
			// Buffers are grown only, and cleared on reuse so unwritten border positions read 0.
			result = new byte[pixels.length];
		} else {
			Arrays.fill(result, (byte) 0);
		}

		// Allocate needed intermediate memory 
		if (lowX == null || lowX.length < pixels.length) {
			lowX = new int[pixels.length];
		} else {
			Arrays.fill(lowX, 0);
		}

		int yi = 0, yi2 = 0;
		int wpw = window + window + 1;

		int i, total;

		int[] threadLowX;
		byte[] threadResult = result;
		byte[] threadPixels = pixels;

		for (int y = 0; y < height; ++y) {
			threadLowX = lowX;
			total = 0;
			for (i = 0; i < wpw; ++i) {
				total += threadPixels[i + yi] & 0xFF;
			}
			threadLowX[window + yi2] = total;
			// Sliding sum: add the entering pixel, drop the leaving one. Row input uses lineStride
			// but intermediate rows use width.
			for (int x = window + 1, p = x + yi, p1 = x - window - 1 + yi; x < width - window; ++x, ++p, ++p1) {
				total = total + (threadPixels[p + window] & 0xFF) - (threadPixels[p1] & 0xFF);
				threadLowX[x + yi2] = total;
			}
			yi += lineStride;
			yi2 += width;
		}

		// Find average value
		final int wpw2 = wpw * wpw;
		for (int x = 0; x < width; ++x) {
			total = 0;
			yi = x;
			for (i = 0; i < wpw; ++i) {
				total += lowX[yi];
				yi += width;
			}
			threadResult[x + width * window] = (byte) (total / wpw2);
			// Output row offset window+1 lines up with the second full vertical window.
			yi = width * (window + 1);
			int t2 = x;
			for (int t1 = x, t = width * (window + window + 1) + x, y = window + 1; y < height - window; ++y,
					t2 += width, t1 += width, t += width) {
				total += lowX[t] - lowX[t1];
				// Example: window 1 gives a 3x3 mask, so the sum is divided by 9.
				threadResult[t2 + yi] = (byte) (total / wpw2);
			}
		}
		return result;
	}

	/**
	 * Low pass filter operation with a mask of 2*window+1.
	 * @param window mask size of the filter
	 * @param pixels pixels values to be filtered
	 * @param width dimension of the image
	 * @param height dimension of the image
	 * @return the image filtered
	 */
	public static float[] lowPass(int window, float[] pixels, int width, int height) {

		// The float version allocates fresh arrays per call and assumes a row stride equal to
		// width.
		float[] result = new float[pixels.length];
		float[] lowX = new float[pixels.length];

		int yi = 0, yi2 = 0;
		int wpw = window + window + 1;

		int i;
		float total;

		float[] threadLowX;
		float[] threadResult = result;
		float[] threadPixels = pixels;

		for (int y = 0; y < height; ++y) {
			threadLowX = lowX;
			total = 0.f;
			for (i = 0; i < wpw; ++i) {
				total += threadPixels[i + yi];
			}
			threadLowX[window + yi2] = total;
			for (int x = window + 1, p2 = x + yi, p3 = x - window - 1 + yi; x < width - window; ++x, ++p2, ++p3) {
				total = total + threadPixels[p2 + window] - threadPixels[p3];
				threadLowX[x + yi2] = total;
			}
			yi += width;
			yi2 += width;
		}

		// Find average value
		final int wpw2 = wpw * wpw;
		for (int x = 0; x < width; ++x) {
			total = 0;
			yi = x;
			for (i = 0; i < wpw; ++i) {
				total += lowX[yi];
				yi += width;
			}
			threadResult[x + width * window] = total / wpw2;
			yi = width * (window + 1);
			int t2 = x;
			for (int t1 = x, t = width * (window + window + 1) + x, y = window + 1; y < height - window; ++y,
					t2 += width, t1 += width, t += width) {
				total = total + lowX[t] - lowX[t1];
				threadResult[t2 + yi] = total / wpw2;
			}
		}
		return result;
	}
}
