/*
 * Converts sRGB colours with channels in 0..1 into CIE L*a*b*. Both converters linearise each
 * channel with the sRGB transfer curve and apply the sRGB-to-XYZ matrix. Only fromRGB_d65 divides
 * X and Z by the D65 white before the cube-root step.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

public class CIELab {

	public static float[] fromRGB(float[] rgb) {
		double var_R = (double) rgb[0];
		double var_G = (double) rgb[1];
		double var_B = (double) rgb[2];

		// sRGB transfer curve: values up to 0.04045 are divided by 12.92, and higher ones are
		// offset and raised to the 2.4 power, e.g. 0.5 gives about 0.214.
		if (var_R <= 0.04045)
			var_R = var_R / 12.92;
		else
			var_R = Math.pow(((var_R + 0.055) / 1.055), 2.4);

		if (var_G <= 0.04045)
			var_G = var_G / 12.92;
		else
			var_G = Math.pow((var_G + 0.055) / 1.055, 2.4);

		if (var_B <= 0.04045)
			var_B = var_B / 12.92;
		else
			var_B = Math.pow((var_B + 0.055) / 1.055, 2.4);

		// Observer. = 2°, Illuminant = D65
		float X = (float) (0.4124564 * var_R + 0.3575761 * var_G + 0.1804375 * var_B);
		float Y = (float) (0.2126729 * var_R + 0.7151522 * var_G + 0.072175 * var_B);
		float Z = (float) (var_R * 0.0193339 + var_G * 0.119192 + var_B * 0.9503041);

		float CIE_L;
		if (Y > 0.008856)
			CIE_L = (float) (116.0 * Math.pow(Y, .3333333) - 16.0);
		else
			CIE_L = 903.3f * Y;

		// X and Z are not divided by the white point here, so white (1,1,1) yields L 100 but a
		// about -8.4 and b about -5.8, while black gives 0,0,0.
		float CIE_a = (float) (Math.pow(X, .3333333) - Math.pow(Y, .3333333)) * 500.0f;
		float CIE_b = (float) (Math.pow(Y, .3333333) - Math.pow(Z, .3333333)) * 200.0f;

		return new float[] { CIE_L, CIE_a, CIE_b };
	}

	public static float[] fromRGB_d65(float[] rgb) {
		double f = 1.055;
		double g = 2.4;
		double h = 0.04045;
		double phi = 12.92;
		double m[][] = new double[][] { { 0.4124564, 0.3575761, 0.1804375 }, { 0.2126729, 0.7151522, 0.072175 },
				{ 0.0193339, 0.119192, 0.9503041 } };

		// 16/116 offsets the linear branch used below the 0.008856 threshold, keeping it
		// continuous with the cube root.
		float last_f = 16 / 116f;

		double R, G, B;
		if (rgb[0] <= h)
			R = rgb[0] / phi;
		else
			R = Math.pow(((rgb[0] + 0.055) / f), g);

		if (rgb[1] <= h)
			G = rgb[1] / phi;
		else
			G = Math.pow((rgb[1] + 0.055) / f, g);

		if (rgb[2] <= h)
			B = rgb[2] / phi;
		else
			B = Math.pow((rgb[2] + 0.055) / f, g);

		double Ylr = (float) (m[1][0] * R + m[1][1] * G + m[1][2] * B);

		// Dividing by the D65 white scaled to 1 (95.047/100, 108.883/100) maps white to L 100 with
		// a and b near 0.
		double Xlr = (float) (m[0][0] * R + m[0][1] * G + m[0][2] * B) * 100.0f / 95.047f;
		double Zlr = (float) (m[2][0] * R + m[2][1] * G + m[2][2] * B) * 100.0f / 108.883f;

		float Xr, Yr, Zr;
		if (Xlr > 0.008856)
			Xr = (float) Math.pow(Xlr, .3333333);
		else
			Xr = (float) (Xlr * 7.787) + last_f;

		if (Ylr > 0.008856)
			Yr = (float) Math.pow(Ylr, .3333333);
		else
			Yr = (float) (Ylr * 7.787) + last_f;

		if (Zlr > 0.008856)
			Zr = (float) Math.pow(Zlr, .3333333);
		else
			Zr = (float) (Zlr * 7.787) + last_f;

		float L = 116 * Yr - 16;
		float a = 500 * (Xr - Yr);
		float b = 200 * (Yr - Zr);
		return new float[] { L, a, b };

	}

	/**
	 * Fixed band ranges: every band tops out at 128, while band 0 (lightness) starts at 0 and the
	 * others at -128.
	 */
	public float getMaxValue(int band) {
		return 128;
	}

	public float getMinValue(int band) {
		switch (band) {
		case 0:
			return 0;
		default:
			return -128;
		}
	}

}
