package com.lorriria.ns.image.color;

import com.lorriria.common.math.Maths;

/**
 * Shared component indexes and the 0..255 scale used by every color class here. L shares index 2
 * with V, so an HSL triple and an HSV triple use the same slots.
 */
public interface Colorimetry {

	/**
	 * Colors range and components order
	 */
	public static final int R = 0, G = 1, B = 2;
	public static final int H = 0, S = 1, V = 2, L = 2;
	public static final int MAX_VALUE = 255;

	/**
	 * Distance measures on Hue, Saturation, Lightness individual components and on whole HSL colors.
	 * 
	 */
	public static enum Measure {
		/*
		 * only static members are used.
		 */
		INSTANCE;

		/**
		 * Colors axis order, from component to 2D domain and/or 3D space, for metric comparisons and computations
		 */
		private static final int X = 0, Y = 1, Z = 2;

		/**
		 * @return Hue component distance on color circle, as it is an angle
		 */
		public static int hueDistance(int hue1, int hue2) {
			// Rounds the square root of the squared distance, so it is only as exact as the
			// integer value hueDistance2 returns.
			return (int) Math.round(Math.sqrt(hueDistance2(hue1, hue2)));
		}

		/**
		 * @return squared Hue components distance on color circle, as it is an angle
		 */
		public static int hueDistance2(int hue1, int hue2) {
			// Hue is passed to circularDistance2 with MAX_VALUE + 1 = 256 as its circular
			// argument, so hue values 0 and 256 stand for the same angle.
			final int half_value = MAX_VALUE + 1;
			return Maths.circularDistance2(hue1, hue2, half_value);
		}

		/**
		 * @return Saturation component distance in [0, 255] range, as it is a projection
		 */
		public static int saturationDistance(int saturation1, int saturation2) {
			return (int) Math.round(Math.sqrt(saturationDistance2(saturation1, saturation2)));
		}

		/**
		 * @return squared Saturation component distance in [0, 255] range, as it is a projection
		 */
		public static int saturationDistance2(int saturation1, int saturation2) {
			final int satur1_1 = saturation1, satur2_1 = saturation2;
			return Maths.distance2(satur1_1, satur2_1);
		}

		/**
		 * @return Lightness component distance in [0, 255] range, as it is a projection
		 */
		public static int lightnessDistance(int lightness1, int lightness2) {
			return (int) Math.round(Math.sqrt(lightnessDistance2(lightness1, lightness2)));
		}

		/**
		 * @return squared Lightness component distance in [0, 255] range, as it is a projection
		 */
		public static int lightnessDistance2(int lightness1, int lightness2) {
			final int ilum1_1 = lightness1, ilum2_1 = lightness2;
			return Maths.distance2(ilum1_1, ilum2_1);
		}

		/**
		 * @return HSL compatible color distance of colors in HSL space
		 */
		public static int hslDistance(int hue1, int saturation1, int lightness1, int hue2, int saturation2, int lightness2) {
			return (int) Math.round(Math.sqrt(hslDistance2(hue1, saturation1, lightness1, hue2, saturation2, lightness2)));
		}

		/**
		 * @return HSL compatible Squared color distance of colors in HSL space
		 */
		public static int hslDistance2(int hue1, int saturation1, int lightness1, int hue2, int saturation2, int lightness2) {
			// The hue term is scaled by both saturation factors and both lightness factors. When
			// either color is gray (saturation 0), black or white, the hue difference adds
			// nothing. Example: S=255, L=127 on both sides gives factors 1*1*1*1, so the full hue
			// distance counts.
			final double hue_saturated_distance = lightnessFactor(lightness1) * lightnessFactor(lightness2)
					* saturationFactor(saturation1) * saturationFactor(saturation2) * hueDistance2(hue1, hue2);
			// The double sum is rounded once at the end. Rounding the hue term by itself would
			// lose fractional contributions.
			return (int) Math.round(hue_saturated_distance + saturationDistance2(saturation1, saturation2) + lightnessDistance2(
					lightness1, lightness2));
		}

		/**
		 * @return HSL compatible color distance of colors in HSL space
		 */
		public static int hslDistance(int[] hsl1, int[] hsl2) {
			// Arrays must hold at least three entries in H, S, L order. A shorter array throws
			// ArrayIndexOutOfBoundsException.
			return hslDistance(hsl1[H], hsl1[S], hsl1[L], hsl2[H], hsl2[S], hsl2[L]);
		}

		/**
		 * @return HSL compatible Squared color distance of colors in HSL space
		 */
		public static int hslDistance2(int[] hsl1, int[] hsl2) {
			return hslDistance2(hsl1[H], hsl1[S], hsl1[L], hsl2[H], hsl2[S], hsl2[L]);
		}

		/**
		 * @return HSL compatible color distance of colors in HSL space
		 */
		public static int hslDistance(int color1, int color2) {
			// Packed ints are read as H in bits 16..23, S in bits 8..15 and L in bits 0..7. The
			// top byte, such as alpha, is ignored.
			return hslDistance((color1 >> 16) & 0xff, (color1 >> 8) & 0xff, color1 & 0xff, (color2 >> 16) & 0xff, (color2 >> 8)
					& 0xff, color2 & 0xff);
		}

		/**
		 * @return HSL compatible Squared color distance of colors in HSL space
		 */
		public static int hslDistance2(int color1, int color2) {
			return hslDistance2((color1 >> 16) & 0xff, (color1 >> 8) & 0xff, color1 & 0xff, (color2 >> 16) & 0xff,
					(color2 >> 8) & 0xff, color2 & 0xff);
		}

		/*
		 * L2 distances, computed in a cartesian XYZ embedding of HSL: the hue is an angle on the XY plane, scaled by
		 * saturation and lightness factors, and Z comes from the lightness. All axes use the same [0, 255] scale.
		 */

		/**
		 * @return L2 Hue component distance on color plane
		 */
		public static int hueDistance_L2(int hue1, int hue2) {
			return (int) Math.round(Math.sqrt(hueDistance2_L2(hue1, hue2)));
		}

		/**
		 * @return Squared L2 Hue component distance on color plane
		 */
		public static int hueDistance2_L2(int hue1, int hue2) {
			// Only the XY plane is used, with full radius, so the result depends on hue alone.
			// Example: hues 0 and 128 are opposite points, giving (2*255)^2 = 260100.
			return (int) Math.round(distance2_L2(hslXY(hue1), hslXY(hue2)));
		}

		/**
		 * @return L2 HSL color distance of colors in HSL space
		 */
		public static int hslDistance_L2(int hue1, int saturation1, int lightness1, int hue2, int saturation2, int lightness2) {
			return (int) Math.round(Math.sqrt(hslDistance2_L2(hue1, saturation1, lightness1, hue2, saturation2, lightness2)));
		}

		/**
		 * @return Squared L2 HSL color distance of colors in HSL space
		 */
		public static int hslDistance2_L2(int hue1, int saturation1, int lightness1, int hue2, int saturation2, int lightness2) {
			// Each color becomes a 3D point first, so hue, saturation and lightness are weighed
			// together by plain Euclidean distance.
			return (int) Math.round(distance2_L2(hslXYZ(hue1, saturation1, lightness1),
					hslXYZ(hue2, saturation2, lightness2)));
		}

		/**
		 * @return L2 HSL color distance of colors in HSL space
		 */
		public static int hslDistance_L2(int[] hsl1, int[] hsl2) {
			return hslDistance_L2(hsl1[H], hsl1[S], hsl1[L], hsl2[H], hsl2[S], hsl2[L]);
		}

		/**
		 * @return squared L2 HSL color distance of colors in HSL space
		 */
		public static int hslDistance2_L2(int[] hsl1, int[] hsl2) {
			return hslDistance2_L2(hsl1[H], hsl1[S], hsl1[L], hsl2[H], hsl2[S], hsl2[L]);
		}

		/**
		 * @return L2 HSL color distance of colors in HSL space
		 */
		public static int hslDistance_L2(int color1, int color2) {
			return hslDistance_L2((color1 >> 16) & 0xff, (color1 >> 8) & 0xff, color1 & 0xff, (color2 >> 16) & 0xff,
					(color2 >> 8) & 0xff, color2 & 0xff);
		}

		/**
		 * @return squared L2 HSL color distance of colors in HSL space
		 */
		public static int hslDistance2_L2(int color1, int color2) {
			return hslDistance2_L2((color1 >> 16) & 0xff, (color1 >> 8) & 0xff, color1 & 0xff, (color2 >> 16) & 0xff,
					(color2 >> 8) & 0xff, color2 & 0xff);
		}

		/**
		 * conversion from hue to XY coordinates on the color circle
		 *
		 * @return hue as linear XY color coordinates
		 */
		private static double[] hslXY(int hue) {
			// Hue 0..255 maps onto a full turn in steps of 2*PI/256. Example: hue 64 gives PI/2,
			// which is point (0, 255).
			final double diametral_angle = (Math.PI * 2.0);
			final double factor = diametral_angle / (double) (MAX_VALUE + 1);
			// The hue is clamped here, not wrapped, so values outside 0..255 stick to the ends of
			// the circle.
			final double angle = Maths.constrained(hue, 0, MAX_VALUE) * factor;
			final double[] axis = new double[] { 0., 0. };
			axis[X] = (double) MAX_VALUE * Math.cos(angle);
			axis[Y] = (double) MAX_VALUE * Math.sin(angle);
			return axis;
		}

		/**
		 * conversion from HSL to linear XYZ coordinates
		 *
		 * @return HSL to linear XYZ color components
		 */
		private static double[] hslXYZ(int hue, int saturation, int lightness) {
			// convert hue to linear XY
			final double[] XY = Measure.hslXY(hue);
			// XY scaling from saturation and lightness
			final double factor = Measure.saturationFactor(saturation) * Measure.lightnessFactor(lightness);
			// reduce XY axis according to saturation and lightness
			XY[X] *= factor;
			// Example: saturation 255 and lightness 127 give factor 1, so the point stays on the
			// circle of radius 255. Saturation 0 collapses every hue to the axis.
			XY[Y] *= factor;
			// Z height from lightness, from 0 to MAX_VALUE
			final double Z = Maths.constrained(lightness, 0, MAX_VALUE);
			final double[] XYZ = new double[] { XY[X], XY[Y], Z };
			return XYZ;
		}

		/**
		 * @return the non linear lightness scaling
		 */
		private static double lightnessFactor(int lightness) {
			lightness = Maths.constrained(lightness, 0, MAX_VALUE);
			// MAX_VALUE / 2 is integer division and equals 127. The factor rises from 0 at
			// lightness 0 to 1.0 at 127, stays 1.0 at 128 (255 - 128 = 127), and falls back to 0
			// at 255.
			return (double) (lightness > MAX_VALUE / 2 ? MAX_VALUE - lightness : lightness) / (double) (MAX_VALUE / 2);
		}

		/**
		 * @return the saturation scaling ratio
		 */
		private static double saturationFactor(int saturation) {
			final double factor;
			saturation = Maths.constrained(saturation, 0, MAX_VALUE);
			// The input is clamped first, so the ratio always lies in [0, 1]. Example: 51 / 255 =
			// 0.2.
			factor = (double) saturation / (double) MAX_VALUE;
			return factor;
		}

		/**
		 * @return L2 color distance of colors in HSL space
		 */
		private static double distance2_L2(double[] xyz1, double[] xyz2) {
			// Both points must have the same dimension. Here that is 2 for hue-only points and 3
			// for full HSL points.
			if (xyz1.length != xyz2.length) { throw new IllegalArgumentException("xyz1, xyz2 length mismatch: " + xyz1.length
					+ ", " + xyz2.length); }
			double distance2 = 0.;
			for (int axis = 0; axis < xyz1.length; ++axis) {
				final double delta = xyz2[axis] - xyz1[axis];
				distance2 += delta * delta;
			}
			return distance2;
		}
	}

	/**
	 * Enumerated <code>int</code> values <i>well distributed</i> over [0, 0xff] range
	 *
	 */
	public static enum Lightness {
		/**
		 * Bounds are in percent and converted to 0..255 in the constructor. Each upper bound ends
		 * one value below the next lower bound, so the ranges tile 0..255 without overlap: BLACK
		 * [0,37], DARK [38,101], MEDIUM [102,152], LIGHT [153,216], WHITE [217,255].
		 */
		BLACK(0, 15), DARK(15, 40), MEDIUM(40, 60), LIGHT(60, 85), WHITE(85, 100);

		/**
		 * minimum integer value for <code>this</code> ordinal
		 */
		private final int min_value;

		/**
		 * maximum integer value for <code>this</code> ordinal
		 */
		private final int max_value;

		/**
		 * nominal integer value for <code>this</code> ordinal
		 */
		private final int modal_value;

		/**
		 * The modal value is 0 for the first range and 255 for the last. Otherwise it is the
		 * midpoint percentage, using integer halving. Example: DARK is (15 + 40) / 2 = 27%, which
		 * becomes round(68.85) = 69.
		 */
		private Lightness(int min_percentage, int max_percentage) {
			this.min_value = percentageToValue(min_percentage);
			this.max_value = percentageToEndValue(max_percentage);
			if (min_percentage <= 0) {
				this.modal_value = 0;
			} else if (max_percentage >= 100) {
				this.modal_value = percentageToEndValue(100);
			} else {
				this.modal_value = percentageToValue((min_percentage + max_percentage) / 2/* middle set value */);
			}
		}

		public int minValue() {
			return min_value;
		}

		public int maxValue() {
			return max_value;
		}

		/**
		 * @return lightness [min, max] integer range
		 */
		public int[] valueInterval() {
			return new int[] { min_value, max_value };
		}

		public int minPercentage() {
			return valueToPercentage(min_value);
		}

		public int maxPercentage() {
			return valueToPercentage(max_value);
		}

		/**
		 * @return lightness [min, max] percentage range
		 */
		public int[] percentageInterval() {
			return new int[] { valueToPercentage(min_value), valueToPercentage(max_value) };
		}

		/**
		 * @return <i>nominal</i> integer value for <code>this</code> ordinal
		 */
		public int modalValue() {
			return modal_value;
		}

		/**
		 * @return <i>nominal</i> percentage value for <code>this</code> ordinal
		 */
		public int modalValuePercentage() {
			return valueToPercentage(modalValue());
		}

		public String toString(boolean verbose_range) {
			final StringBuilder buffer = new StringBuilder().append(name() + (verbose_range ? ("[" + min_value + ", "
					+ max_value + "]") : ""));
			return buffer.toString();
		}

		@Override
		public String toString() {
			return toString(false);
		}

		/**
		 * @return ordinal for <code>int lightness</code> in [0, 255] range
		 */
		public static final Lightness valueOf(int lightness) {
			lightness = Maths.constrained(lightness, 0, MAX_VALUE);
			for (final Lightness ordinal : Lightness.values()) {
				if (lightness >= ordinal.min_value && lightness <= ordinal.max_value) { return ordinal; }
			}
			// normally never happens
			return null;
		}

		public static final int valuesNumber() {
			return Lightness.values().length;
		}

		private static int percentageToValue(int percentage) {
			return (int) Math.round((double) percentage * (double) MAX_VALUE / 100.);
		}

		private static int percentageToEndValue(int percentage) {
			final int value = (int) Math.round((double) percentage * (double) MAX_VALUE / 100.);
			// Ends one value short so this range does not overlap the next range's start. Example:
			// 40% gives round(102.0) = 102, then 101. Only 100% keeps 255.
			return value < MAX_VALUE ? value - 1 : MAX_VALUE;
		}

		private static int valueToPercentage(int value) {
			// A percentage round trip is not exact. Example: 37 gives round(14.51) = 15%, the same
			// as the lower bound of 38.
			return (int) Math.round((double) value * 100. / (double) MAX_VALUE);
		}
	}

	/**
	 * Enumerated <code>int</code> values <i>well distributed</i> over [0, 0xff] range
	 *
	 */
	public static enum Saturation {
		/**
		 * The ranges are built the same way as in Lightness: UNCOLORED [0,37], LOW_COLORED
		 * [38,101], MEDIUM_COLORED [102,152], HIGH_COLORED [153,216], SATURATED [217,255].
		 */
		UNCOLORED(0, 15), LOW_COLORED(15, 40), MEDIUM_COLORED(40, 60), HIGH_COLORED(60, 85), SATURATED(85, 100);

		private final int min_value;

		private final int max_value;

		private final int modal_value;

		private Saturation(int min_percentage, int max_percentage) {
			this.min_value = percentageToValue(min_percentage);
			this.max_value = percentageToEndValue(max_percentage);
			if (min_percentage <= 0) {
				this.modal_value = 0;
			} else if (max_percentage >= 100) {
				this.modal_value = percentageToEndValue(100);
			} else {
				this.modal_value = percentageToValue((min_percentage + max_percentage) / 2/* middle set value */);
			}
		}

		public int minValue() {
			return min_value;
		}

		public int maxValue() {
			return max_value;
		}

		/**
		 * @return [min, max] integer range
		 */
		public int[] valueInterval() {
			return new int[] { min_value, max_value };
		}

		public int minPercentage() {
			return valueToPercentage(min_value);
		}

		public int maxPercentage() {
			return valueToPercentage(max_value);
		}

		/**
		 * @return [min, max] percentage range
		 */
		public int[] percentageInterval() {
			return new int[] { valueToPercentage(min_value), valueToPercentage(max_value) };
		}

		/**
		 * return <i>nominal</i> integer value for <code>this</code> ordinal
		 */
		public int modalValue() {
			return modal_value;
		}

		/**
		 * return <i>nominal</i> percentage value for <code>this</code> ordinal
		 */
		public int modalValuePercentage() {
			return valueToPercentage(modalValue());
		}

		public String toString(boolean verbose) {
			final StringBuilder buffer = new StringBuilder().append(name() + (verbose ? ("[" + min_value + ", " + max_value + "]")
					: ""));
			return buffer.toString();
		}

		@Override
		public String toString() {
			return toString(false);
		}

		public static final int valuesNumber() {
			return values().length;
		}

		/**
		 * Clamping plus gap-free ranges mean every int finds a match.
		 */
		public static final Saturation valueOf(int saturation) {
			saturation = Maths.constrained(saturation, 0, MAX_VALUE);
			for (final Saturation ordinal : values()) {
				if (saturation >= ordinal.min_value && saturation <= ordinal.max_value) { return ordinal; }
			}
			// normally never happens
			return null;
		}

		private static int percentageToValue(int percentage) {
			return (int) Math.round((double) percentage * (double) MAX_VALUE / 100.);
		}

		private static int percentageToEndValue(int percentage) {
			final int value = (int) Math.round((double) percentage * (double) MAX_VALUE / 100.);
			return value < MAX_VALUE ? value - 1 : MAX_VALUE;
		}

		private static int valueToPercentage(int value) {
			return (int) Math.round((double) value * 100. / (double) MAX_VALUE);
		}
	}

	/**
	 * Enumerated <code>int</code> values <i>well distributed</i> over modulo [0, 0xff], also readable in degrees
	 *
	 */
	public static enum Hue {
		/**
		 * Bounds are in degrees and scaled by 255/359. REDS is listed from 345 to 15 and wraps
		 * through zero, giving min 245 and max 10, so valueOf must treat it specially.
		 */
		REDS(345, 15, 0), ORANGES(15, 45, 30), YELLOWS(45, 75, 60), YELLOW_GREENS(75, 95, 90), GREENS(95, 135, 120), GREENS_CYANS(
				135, 165, 150), CYANS(165, 195, 180), CYAN_BLUES(195, 225, 210), BLUES(225, 250, 240), BLUE_MAGENTAS(250, 285,
				270), MAGENTAS(285, 315, 300), MAGENTA_REDS(315, 345, 330);

		/**
		 * minimum integer value for <code>this</code> ordinal
		 */
		private final int min_value;

		/**
		 * maximum integer value for <code>this</code> ordinal
		 */
		private final int max_value;

		/**
		 * <i>nominal</i> color for <code>this</code> ordinal, maximal saturation, mean lightness
		 */
		private final int modalHSL;

		/**
		 * constructor from a hue sector and its nominal angle, in degrees
		 *
		 */
		private Hue(int min_degrees, int max_degrees, int mean_degrees) {
			this.min_value = degreesToValue(min_degrees);
			this.max_value = degreesToEndValue(max_degrees);
			// The packed value holds hue at full saturation (100% becomes 255) and mid lightness
			// (50% becomes round(127.5) = 128), in the same H, S, L byte layout that
			// HSL.hslToRgb(int) reads. Example: REDS packs hue 0.
			this.modalHSL = degreesToValue(mean_degrees) << 16 | percentageToValue(100) << 8 | percentageToValue(50);
		}

		public int minValue() {
			return min_value;
		}

		public int maxValue() {
			return max_value;
		}

		/**
		 * @return [min, max] integer range
		 */
		public int[] valueInterval() {
			return new int[] { min_value, max_value };
		}

		public int minAngle() {
			return valueToDegrees(min_value);
		}

		public int maxAngle() {
			return valueToDegrees(max_value);
		}

		/**
		 * @return [min, max] hue angle in degrees
		 */
		public int[] angleInterval() {
			return new int[] { valueToDegrees(min_value), valueToDegrees(max_value) };
		}

		/**
		 * @return <i>nominal</i> HSL color for <code>this</code> ordinal
		 */
		public int modalHSL() {
			return modalHSL;
		}

		/**
		 * @return <i>nominal</i> HSV color for <code>this</code> ordinal
		 */
		public int modalHSV() {
			return HSV.rgbToHsv(HSL.hslToRgb(modalHSL));
		}

		/**
		 * @return <i>nominal</i> RGB color for <code>this</code> ordinal
		 */
		public int modalRGB() {
			return HSL.hslToRgb(modalHSL);
		}

		/**
		 * @return <i>nominal</i> hue component in [0, 0xff] range for <code>this</code> ordinal
		 */
		public int modalHue() {
			return (modalHSL >> 16) & 0xff;
		}

		/**
		 * @return <i>nominal</i> saturation component in [0, 0xff] range for <code>this</code> ordinal
		 */
		public int modalSaturation() {
			return (modalHSL >> 8) & 0xff;
		}

		/**
		 * @return <i>nominal</i> luminance(or lightness) component in [0, 0xff] range for <code>this</code> ordinal
		 */
		public int modalLuminance() {
			return modalHSL & 0xff;
		}

		/**
		 * @return <i>nominal</i> value(or brightness) component in [0, 0xff] range for <code>this</code> ordinal
		 */
		public int modalValue() {
			return HSV.rgbToHsv(HSL.hslToRgb(modalHSL)) & 0xff;
		}

		/**
		 * @return <i>nominal</i> hue angle in degrees for <code>this</code> ordinal
		 */
		public int modalHueAngle() {
			return valueToDegrees(modalHue());
		}

		/**
		 * @return <i>nominal</i> saturation percentage in [0, 100] range for <code>this</code> ordinal
		 */
		public int modalSaturationPercentage() {
			return valueToPercentage(modalSaturation());
		}

		/**
		 * @return <i>nominal</i> lightness/luminance percentage in [0, 100] range for <code>this</code> ordinal
		 */
		public int modalLuminancePercentage() {
			return valueToPercentage(modalLuminance());
		}

		/**
		 * @return <i>nominal</i> value percentage in [0, 100] range for <code>this</code> ordinal
		 */
		public int modalValuePercentage() {
			return valueToPercentage(modalValue());
		}

		/**
		 * @return <i>nominal</i> red component in [0, 0xff] range for <code>this</code> ordinal
		 */
		public int modalRed() {
			return (HSL.hslToRgb(modalHSL) >> 16) & 0xff;
		}

		/**
		 * @return <i>nominal</i> green component in [0, 0xff] range for <code>this</code> ordinal
		 */
		public int modalGreen() {
			return (HSL.hslToRgb(modalHSL) >> 8) & 0xff;
		}

		/**
		 * @return <i>nominal</i> blue component in [0, 0xff] range for <code>this</code> ordinal
		 */
		public int modalBlue() {
			return HSL.hslToRgb(modalHSL) & 0xff;
		}

		/**
		 * @return <i>nominal</i> red percentage in [0, 100] range for <code>this</code> ordinal
		 */
		public int modalRedPercentage() {
			return valueToPercentage(modalRed());
		}

		/**
		 * @return <i>nominal</i> green percentage in [0, 100] range for <code>this</code> ordinal
		 */
		public int modalGreenPercentage() {
			return valueToPercentage(modalGreen());
		}

		/**
		 * @return <i>nominal</i> blue percentage in [0, 100] range for <code>this</code> ordinal
		 */
		public int modalBluePercentage() {
			return valueToPercentage(modalBlue());
		}

		public String toString(boolean verbose) {
			final StringBuilder buffer = new StringBuilder().append(name() + (verbose ? ("[" + min_value + ", " + max_value + "]")
					: ""));
			return buffer.toString();
		}

		@Override
		public String toString() {
			return toString(false);
		}

		public static final int valuesNumber() {
			return values().length;
		}

		/**
		 * @return ordinal for <code>int value</code>, taken modulo [0, 0xff] range
		 */
		public static final Hue valueOf(int value) {
			// Hue is wrapped modulo 256 here, unlike Lightness and Saturation, which clamp.
			value = Maths.circular(value, MAX_VALUE + 1);
			for (final Hue ordinal : Hue.values()) {
				if (ordinal == REDS) {// reds wrap around zero
					// Inside REDS, the min bound (245) is greater than the max bound (10), so
					// membership is an OR of both ends.
					if (value <= ordinal.max_value || value >= ordinal.min_value) { return ordinal; }
				} else if (value >= ordinal.min_value && value <= ordinal.max_value) { return ordinal; }
			}
			// normally never happens
			return null;
		}

		private static int degreesToValue(int degrees) {
			// Degrees are scaled by 359, not 360. Example: 345 degrees gives round(245.06) = 245.
			return (int) Math.round((double) degrees * (double) MAX_VALUE / 359.);
		}

		private static int degreesToEndValue(int degrees) {
			final int value = (int) Math.round((double) degrees * (double) MAX_VALUE / 359.);
			// Ends one value short so adjacent sectors do not share a value. Example: 45 degrees
			// gives round(31.96) = 32, then 31, while the next sector starts at 32.
			return value < MAX_VALUE ? value - 1 : MAX_VALUE;
		}

		private static int valueToDegrees(int value) {
			return (int) Math.round((double) value * 359. / (double) MAX_VALUE);
		}

		private static int percentageToValue(int percentage) {
			return (int) Math.round((double) percentage * (double) MAX_VALUE / 100.);
		}

		private static int valueToPercentage(int value) {
			return (int) Math.round((double) value * 100. / (double) MAX_VALUE);
		}
	}
}
