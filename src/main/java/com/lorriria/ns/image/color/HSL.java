package com.lorriria.ns.image.color;

import com.lorriria.common.math.Maths;

/**
 * Conversions between RGB and HSL color spaces, all components in [0, 0xff] range.
 */
public enum HSL implements Colorimetry {
	INSTANCE;

	private static final double EPSILON = 1E-3;

	public static int rgbToHue(int r, int g, int b) {
		// Channels are clamped to 0..255, normalized to [0, 1], converted, then scaled back and
		// clamped again. The result is always in 0..255.
		int hue = Maths.constrained((int) Math.round(rgbToHsl(Maths.constrained(r, 0, 0xff) / (double) 0xff, Maths.constrained(g, 0, 0xff)
				/ (double) 0xff, Maths.constrained(b, 0, 0xff) / (double) 0xff)[H]
				* (double) 0xff), 0, 0xff);
		return hue;
	}

	public static int rgbToSaturation(int r, int g, int b) {
		int satur = Maths.constrained((int) Math.round(rgbToHsl(Maths.constrained(r, 0, 0xff) / (double) 0xff,
				Maths.constrained(g, 0, 0xff) / (double) 0xff, Maths.constrained(b, 0, 0xff) / (double) 0xff)[S] * (double) 0xff), 0, 0xff);
		return satur;
	}

	public static int rgbToLightness(int r, int g, int b) {
		int lightness = Maths.constrained((int) Math.round(rgbToHsl(Maths.constrained(r, 0, 0xff) / (double) 0xff,
				Maths.constrained(g, 0, 0xff) / (double) 0xff, Maths.constrained(b, 0, 0xff) / (double) 0xff)[L] * (double) 0xff), 0, 0xff);
		return lightness;
	}

	/**
	 * @return an <code>int[3]</code> [H<ue>, S<aturation>, L<ightness>] representing a RGB color, all in [0, 255] range
	 */
	public static int[] rgbToHsl(int r, int g, int b) {
		int[] hsl = new int[3];
		double[] rgb = new double[] { Maths.constrained(r, 0, 0xff) / (double) 0xff, Maths.constrained(g, 0, 0xff) / (double) 0xff,
				Maths.constrained(b, 0, 0xff) / (double) 0xff };
		double[] temp_hsl = HSL.rgbToHsl(rgb[R], rgb[G], rgb[B]);
		hsl[H] = Maths.constrained((int) Math.round(temp_hsl[H] * (double) 0xff), 0, 0xff);
		hsl[S] = Maths.constrained((int) Math.round(temp_hsl[S] * (double) 0xff), 0, 0xff);
		hsl[L] = Maths.constrained((int) Math.round(temp_hsl[L] * (double) 0xff), 0, 0xff);
		return hsl;
	}

	/**
	 * @return an encoded <code>int</code> in [H<ue>, S<aturation>, L<ightness>] [0, 0xff] range from a RGB color same range
	 */
	public static int rgbToHsl(int rgb) {
		int[] hsl = rgbToHsl((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
		// The top byte, such as alpha, is copied unchanged from the input. Only the low 24 bits
		// are converted.
		return (rgb & 0xff000000) | (hsl[H] << 16 | hsl[S] << 8 | hsl[L]);
	}

	/**
	 * @return <code>red</code> component in [0, 255] range of HSL color, given in [H<ue>, S<aturation>, L<ightness>] [0, 0xff] range
	 */
	public static int hslToRed(int h, int s, int l) {
		return Maths.constrained((int) Math.round(hslToRgb(Maths.constrained(h, 0, 0xff) / (double) 0xff, Maths.constrained(s, 0, 0xff)
				/ (double) 0xff, Maths.constrained(l, 0, 0xff) / (double) 0xff)[R] * (double) 0xff), 0, 0xff);
	}

	/**
	 * @return <code>green</code> component in [0, 255] range of HSL color, given in [H<ue>, S<aturation>, L<ightness>] [0, 0xff] range
	 */
	public static int hslToGreen(int h, int s, int l) {
		return Maths.constrained((int) Math.round(hslToRgb(Maths.constrained(h, 0, 0xff) / (double) 0xff, Maths.constrained(s, 0, 0xff)
				/ (double) 0xff, Maths.constrained(l, 0, 0xff) / (double) 0xff)[G] * (double) 0xff), 0, 0xff);
	}

	/**
	 * @return <code>blue</code> component in [0, 255] range of HSL color, given in [H<ue>, S<aturation>, L<ightness>] [0, 0xff] range
	 */
	public static int hslToBlue(int h, int s, int l) {
		return Maths.constrained((int) Math.round(hslToRgb(Maths.constrained(h, 0, 0xff) / (double) 0xff, Maths.constrained(s, 0, 0xff)
				/ (double) 0xff, Maths.constrained(l, 0, 0xff) / (double) 0xff)[B] * (double) 0xff), 0, 0xff);
	}

	/**
	 * @return an <code>int[3]</code> [R<ed>, G<reen>, B<lue>] representing a HSL color, given in [H<ue>, S<aturation>, L<ightness>] [0, 0xff] range
	 */
	public static int[] hslToRgb(int h, int s, int l) {
		int[] rgb = new int[3];
		double[] hsl = new double[] { Maths.constrained(h, 0, 0xff) / (double) 0xff, Maths.constrained(s, 0, 0xff) / (double) 0xff,
				Maths.constrained(l, 0, 0xff) / (double) 0xff };
		double[] temp_rgb = HSL.hslToRgb(hsl[H], hsl[S], hsl[L]);
		rgb[R] = Maths.constrained((int) Math.round(temp_rgb[R] * (double) 0xff), 0, 0xff);
		rgb[G] = Maths.constrained((int) Math.round(temp_rgb[G] * (double) 0xff), 0, 0xff);
		rgb[B] = Maths.constrained((int) Math.round(temp_rgb[B] * (double) 0xff), 0, 0xff);
		return rgb;
	}

	/**
	 * @param hsl as a packed <code>int</code> in [H<ue>, S<aturation>, L<ightness>] [0, 0xff] range
	 * @return a RGB <code>int</code> color in [0 0xff] range of each component, from a HSL color in same range
	 */
	public static int hslToRgb(int hsl) {
		int[] rgb = hslToRgb((hsl >> 16) & 0xff, (hsl >> 8) & 0xff, hsl & 0xff);
		// The top byte of the packed HSL value passes through unchanged into the RGB result.
		return (hsl & 0xff000000) | (rgb[R] << 16 | rgb[G] << 8 | rgb[B]);
	}

	/**
	 * Private core color transform algo
	 * <p>
	 * This implementation prefers as input, output range of [0, 1] for all components, not [0, 0xff] scale.
	 */
	private static double[] rgbToHsl(double r, double g, double b) {
		final double[] hsl = new double[] { 0., 0., 0. };
		r = Maths.constrained(r, 0., 1.);
		g = Maths.constrained(g, 0., 1.);
		b = Maths.constrained(b, 0., 1.);
		final double min = Maths.min(r, g, b);
		final double max = Maths.max(r, g, b);
		// This is max + min, which is twice the lightness, and it is reused below as the
		// saturation denominator for the darker half.
		final double slidingRange = max + min;
		hsl[L] = slidingRange / 2.;
		// Gray inputs have no hue. Both hue and saturation are forced to 0, which also avoids
		// dividing by a zero range.
		if (max == min) {
			hsl[H] = 0.;
			hsl[S] = 0.;
		} else {
			final double range = max - min;
			// This denominator cannot be zero here. Since max > min, a lightness of at most .5
			// keeps max + min > 0, and a lightness above .5 keeps 2 - max - min > 0.
			hsl[S] = range / (hsl[L] > .5 ? 2. - max - min : slidingRange);

			if (max == r) {
				// Adding 6 when g < b keeps the red sector positive. After the later division by
				// 6, hue always falls in [0, 1).
				hsl[H] = (g - b) / range + (g < b ? 6.0f : 0.0f);
			} else if (max == g) {
				hsl[H] = (b - r) / range + 2.0;
			} else {
				hsl[H] = (r - g) / range + 4.0;
			}

			// Sector offsets 0, 2 and 4 are in sixths of a turn. Dividing by 6 brings hue into [0,
			// 1].
			hsl[H] /= 6.;
		}
		hsl[H] = Maths.constrained(hsl[H], 0., 1.);
		hsl[S] = Maths.constrained(hsl[S], 0., 1.);
		hsl[L] = Maths.constrained(hsl[L], 0., 1.);
		return hsl;
	}

	/**
	 * @return a <code>double[3]</code> RGB color {R, G, B} from a given HSL one, in <b>[0, 1]</b> range
	 */
	private static double[] hslToRgb(double h, double s, double l) {
		double red, green, blue;

		// shades of gray, for which hue is meaningless
		if (Math.abs(s) < EPSILON) {
			red = green = blue = l; // grays/shades
		} else {
			// define working vars for conversion
			double temp1, temp2;
			// temp2 is the upper channel value and temp1, computed below, is the lower. Their
			// formula switches at mid lightness.
			if (l < 0.5) {
				temp2 = l * (1 + s);
			} else {
				temp2 = l + s - l * s;
			}

			temp1 = 2 * l - temp2;
			// Red and blue are sampled a third of a turn either side of the hue. hslHueToRgb wraps
			// these offsets back into [0, 1].
			red = hslHueToRgb(temp1, temp2, h + 1 / 3.0);
			green = hslHueToRgb(temp1, temp2, h);
			blue = hslHueToRgb(temp1, temp2, h - 1 / 3.0);
		}

		return new double[] { Maths.constrained(red, 0., 1.), Maths.constrained(green, 0., 1.), Maths.constrained(blue, 0., 1.) };
	}

	/**
	 * Intermediate subroutine: one RGB component from the two working values and a hue offset in [0, 1] range
	 */
	private static double hslHueToRgb(double temp1, double temp2, double h) {
		// Offsets h ± 1/3 can fall in [-1/3, 4/3], so one wrap in either direction is enough.
		if (h < 0) {
			h += 1;
		}

		if (h > 1) {
			h -= 1;
		}

		if (h < 1 / 6.0) {
			return temp1 + (temp2 - temp1) * 6 * h;
		}

		if (h < 0.5) {
			return temp2;
		}

		if (h < 2 / 3.0) {
			return temp1 + (temp2 - temp1) * ((2 / 3.0) - h) * 6;
		}

		return temp1;
	}
}
