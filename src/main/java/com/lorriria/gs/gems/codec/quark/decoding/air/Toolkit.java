package com.lorriria.gs.gems.codec.quark.decoding.air;

import com.lorriria.common.math.Maths;
import com.lorriria.gs.gems.codec.quark.decoding.phone.CIELab;
import com.lorriria.ns.image.transform.LowPassFilter;

/**
 * Geometry and image helpers of the air decoder. An XAXB pixel holds the CIELab a* (bits 16-23) and b* (bits 0-7)
 * of a colour, each offset by 128.
 */
final class Toolkit {

	private Toolkit() {
	}

	/**
	 * Rotates the vector (x, y) by -deg degrees in image coordinates (y pointing down), as the decoders do.
	 */
	static float[] rotateByDegrees(float x, float y, float deg) {
		// Returns the input unchanged, so there is no rounding through the polar form.
		if (deg == 0f)
			return new float[] { x, y };
		// The angle is taken with y up, then deg is added: (1, 0) turned by 90 gives (0, -1),
		// pointing up the image.
		final double theta = Math.atan2(-y, x) + Math.toRadians(deg);
		final double radius = Math.hypot(x, y);
		return new float[] { (float) (radius * Math.cos(theta)), (float) (-radius * Math.sin(theta)) };
	}

	static float hypot(int dx, int dy) {
		return (float) Math.hypot(dx, dy);
	}

	private static int toXaxb(int r, int g, int b) {
		final float[] lab = CIELab.fromRGB_d65(new float[] { r / 255f, g / 255f, b / 255f });
		// a* and b* are rounded, offset by 128 and clamped to 8 bits: an a* of -140 becomes 0.
		final int a = Maths.constrained(Math.round(lab[1]) + 128, 0, 255);
		final int bb = Maths.constrained(Math.round(lab[2]) + 128, 0, 255);
		// Bits 8-15 and 24-31 stay zero.
		return (a << 16) | bb;
	}

	/**
	 * @param rgb size pixels of packed 0xRRGGBB
	 */
	static int[] irgbToxaxb(int size, int[] rgb) {
		final int[] xaxb = new int[size];
		for (int i = 0; i < size; i++) {
			final int p = rgb[i];
			// The top byte of each pixel is ignored.
			xaxb[i] = toXaxb((p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff);
		}
		return xaxb;
	}

	/**
	 * @param images frames of size pixels, 4 bytes a pixel (x, r, g, b); the result averages their XAXB values
	 */
	static int[] nirgbToXaxbs(int size, byte[][] images) {
		final int[] sumA = new int[size];
		final int[] sumB = new int[size];
		for (byte[] image : images) {
			for (int i = 0; i < size; i++) {
				// Byte 0 of each pixel is skipped.
				final int v = toXaxb(image[4 * i + 1] & 0xff, image[4 * i + 2] & 0xff, image[4 * i + 3] & 0xff);
				sumA[i] += v >> 16;
				sumB[i] += v & 0xff;
			}
		}
		// No frames gives all zeros instead of a division by zero.
		final int n = Math.max(1, images.length);
		final int[] xaxb = new int[size];
		for (int i = 0; i < size; i++)
			xaxb[i] = ((sumA[i] / n) << 16) | (sumB[i] / n);
		return xaxb;
	}

	/**
	 * Scales an XAXB image of w x h to dw x dh, each output pixel averaging the input pixels it covers.
	 */
	static int[] xaxbDownScale3(int w, int h, int[] xaxb, int dw, int dh) {
		final int[] result = new int[dw * dh];
		for (int y = 0; y < dh; y++) {
			// Bounds come from integer scaling. When enlarging, the max keeps at least one source
			// row: h 2 to dh 4 reads rows 0, 0, 1 and 1.
			final int y0 = y * h / dh, y1 = Math.max(y0 + 1, (y + 1) * h / dh);
			for (int x = 0; x < dw; x++) {
				final int x0 = x * w / dw, x1 = Math.max(x0 + 1, (x + 1) * w / dw);
				int a = 0, b = 0, n = 0;
				for (int sy = y0; sy < y1 && sy < h; sy++) {
					for (int sx = x0; sx < x1 && sx < w; sx++) {
						final int v = xaxb[sy * w + sx];
						a += (v >> 16) & 0xff;
						b += v & 0xff;
						n++;
					}
				}
				result[y * dw + x] = n == 0 ? 0 : ((a / n) << 16) | (b / n);
			}
		}
		return result;
	}

	/**
	 * Box blur with a window of the given size; blurred values below floor become 0.
	 */
	static byte[] blur(int size, byte[] map, int w, int h, int floor) {
		// Thresholded on a copy, so the array lowPass returned is left as it was; & 0xff reads
		// each byte as 0..255.
		final byte[] blurred = LowPassFilter.lowPass(size, map, w, h, w).clone();
		for (int i = 0; i < blurred.length; i++) {
			if ((blurred[i] & 0xff) < floor)
				blurred[i] = 0;
		}
		return blurred;
	}
}
