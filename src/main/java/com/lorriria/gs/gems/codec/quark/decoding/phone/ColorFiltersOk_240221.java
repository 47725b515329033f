/*
 * Builds lookup tables of 262144 entries that map every color, cut to 6 bits per channel, to a
 * small score, and applies them to pixel arrays. A table index packs the channels as
 * rrrrrrggggggbbbbbb. rgb18ToRgb24 expands an index back to a 24-bit color for scoring, and
 * filterRGB24ToByte7 turns a pixel into the same index, so a filter is computed once and then read
 * with one array access per pixel. Many filters score distance to reference colors in RGB, HSB,
 * CMYK or rescaled CIELab and halve a 0..255 value into 0..127. Others compare the nearest
 * reference of one group with the nearest of another. The buildFiltersTable methods gather named
 * tables into a Hashtable, and gray7ToRgb24 turns scores back into gray pixels.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

import java.util.Hashtable;
import java.util.Vector;

public class ColorFiltersOk_240221 {

	/**
	 * Top of the range used by the min–max rescaled tables (rgbMagentaDistance,
	 * labMagentaDistance, intVersusFilter), which map the smallest distance found to 0 and the
	 * largest to 125.
	 */
	static final int MAX_FILTER_VALUE = 125;

	/**
	 * Scratch HSB triple that rotateRgb24Hue reuses on every call. Other methods here use their
	 * own local or new arrays, so only hue rotation shares this state.
	 */
	static float[] hsb = new float[3];
	/**
	 * One CIELab instance whose per-channel minimum and maximum values RGBtoLAB reads to rescale
	 * L, a and b by their reported ranges.
	 */
	static CIELab cie = new CIELab();

	/**
	 * Builds six named tables: two min–max rescaled distances to magenta, the two-group RGB table
	 * from orangeFantaFilter under "rgbMagentaDistance2", and three intVersusFilter tables. Each
	 * table scans all 262144 indices. The "BW !!" table measures 230 colors per group at every
	 * index, so this method is slow and allocates a 256 KiB byte table per entry plus 1 MiB float
	 * scratch arrays.
	 */
	public static Hashtable<String, byte[]> buildFiltersTableMagentaCaps() {
		System.out.println("edx buildFiltersTableMagentaCaps");

		// Hashtable rejects null values, and intVersusFilter returns null when either list is
		// empty, so each put of an intVersusFilter result below must follow non-empty col1 and
		// col2.
		Hashtable<String, byte[]> hb = new Hashtable<String, byte[]>();

		hb.put("labMagentaDistance", labMagentaDistance());
		hb.put("rgbMagentaDistance", rgbMagentaDistance());
		hb.put("rgbMagentaDistance2", orangeFantaFilter());

		// In intVersusFilter, col1 holds the colors that score near 0 and col2 the colors that
		// score near 125. Both lists are cleared and refilled between tables, so each call sees
		// only what was added since the last clear.
		Vector<Integer> col1 = new Vector<Integer>();
		Vector<Integer> col2 = new Vector<Integer>();
		col2.add(new Integer(0x000000));
		col2.add(new Integer(0x808080));
		col2.add(new Integer(0xff0000));
		col1.add(new Integer(0xff00ff));
		// Magenta against black, mid gray and red. 0xff00ff and 0xff0000 are reached exactly
		// (63/63 = 1), so the smallest ratio is 0 and the largest 1, and the rescale is a plain
		// times 125. White: nearest col1 distance 0.577, nearest col2 distance 0.498 (the gray),
		// ratio 0.577/1.075 = 0.537, stored as 67.
		hb.put("cocaFilter", intVersusFilter(col1, col2, 1f));
		col2.clear();
		col2.add(new Integer(0x000000));
		col2.add(new Integer(0xffffff));
		col2.add(new Integer(0xffff00));
		col2.add(new Integer(0x00ff00));
		col2.add(new Integer(0xff0000));
		col2.add(new Integer(0x0000ff));
		col1.clear();
		col1.add(new Integer(0xff00ff));
		col2.clear();
		col2.add(new Integer(0x00ff00));
		col1.clear();
		col1.add(new Integer(0xff00ff));
		// At this call col1 holds only 0xff00ff and col2 only 0x00ff00, so the table runs from 0
		// at magenta to 125 at pure green.
		hb.put("RgbMagentaVsGreen", intVersusFilter(col1, col2, 1f));

		col2.clear();
		col2.add(new Integer(0x00ff00)); // 0
		col2.add(new Integer(0x000000));
		col2.add(new Integer(0x202020));
		col2.add(new Integer(0x404040));
		col2.add(new Integer(0x606060));
		col2.add(new Integer(0x808080));
		col2.add(new Integer(0xA0A0A0));
		col2.add(new Integer(0xC0C0C0)); // 7
		col2.add(new Integer(0xFFFFFFF)); // 8
		col2.add(new Integer(0xffff00));
		col2.add(new Integer(0xC0C000));

		col1.clear();
		col1.add(new Integer(0x400040));
		col1.add(new Integer(0x600060));
		col1.add(new Integer(0x800080));

		col1.add(new Integer(0xC000C0));

		col1.add(new Integer(0xff00ff));

		col1.add(new Integer(0xff0000));

		col2.clear();
		col2.add(new Integer(0x00ff00)); // 0
		col2.add(new Integer(0x004000)); // 1
		col2.add(new Integer(0x008000)); // 2
		col2.add(new Integer(0x000000)); // 3
		col2.add(new Integer(0x808080)); // 4
		col2.add(new Integer(0xC0C0C0)); // 5

		col1.clear();
		col1.add(new Integer(0x400040));

		col1.add(new Integer(0x800080));

		col2.clear();
		col2.add(new Integer(0x00ff00)); // 0
		col2.add(new Integer(0x004000)); // 1
		col2.add(new Integer(0x008000)); // 2
		col2.add(new Integer(0x000000)); // 3
		col2.add(new Integer(0x808080)); // 4
		col2.add(new Integer(0xC0C0C0)); // 5

		col1.clear();
		col1.add(new Integer(0x400040));

		col1.add(new Integer(0x800080));

		col2.clear();
		col2.add(new Integer(0x984B9C));
		col2.add(new Integer(0xD9D5E4));
		col2.add(new Integer(0x2FAF76));

		col1.clear();
		col1.add(new Integer(0xA1559F));

		col1.add(new Integer(0xD05FAD));

		col1.add(new Integer(0x885F91));

		col2.clear();

		col2.add(new Integer(0x000000));
		col2.add(new Integer(0x808080));
		col2.add(new Integer(0xFFFFFF));

		col2.add(new Integer(0xC5C3C7));
		col2.add(new Integer(0x88807E));
		col2.add(new Integer(0xABA2A3));
		col2.add(new Integer(0x044616));

		col1.clear();
		col1.add(new Integer(0x5E2449));
		col1.add(new Integer(0x3E2D3F));
		col1.add(new Integer(0x402D41));

		col2.clear();
		col1.clear();

		// Each step adds a neutral gray (i, i, i) to col2 and a purple-tinted gray (i+10, i-10,
		// i+10) to col1. For i = 100 these are 0x646464 and 0x6E5A6E. The bounds 10 and 239 keep i
		// - 10 and i + 10 inside 0..255.
		for (int i = 10; i < 240; i++) {
			col2.add(Integer.valueOf((i << 16) | (i << 8) | i));
			col1.add(Integer.valueOf((((i + 10) << 16)) | (i - 10) << 8 | i + 10));
		}
		// Slightly magenta-tinted colors score low and neutral grays high across the whole
		// brightness range. Each index measures its distance to all 230 colors of both groups, so
		// this single call dominates the method's run time.
		hb.put("BW !!", intVersusFilter(col1, col2, 1f));

		col2.clear();
		col2.add(Integer.valueOf(0xB1B4B2));
		col2.add(Integer.valueOf(0xACACB0));
		col2.add(Integer.valueOf(0xB8BDD5));
		col2.add(Integer.valueOf(0x292F2F));
		col2.add(Integer.valueOf(0xCBC036));

		col1.clear();
		col1.add(Integer.valueOf(0x995098));
		col1.add(Integer.valueOf(0xAD509E));
		col1.add(Integer.valueOf(0xB0537C));

		col2.clear();

		col2.add(new Integer(0x404040));
		col2.add(new Integer(0x606060));
		col2.add(new Integer(0x808080));
		col2.add(new Integer(0xA0A0A0));
		col2.add(new Integer(0xC0C0C0));
		col2.add(new Integer(0xE0E0E0));

		col1.clear();
		col1.add(new Integer(0xE000E0));
		col1.add(new Integer(0xC000C0));
		col1.add(new Integer(0xA000A0));
		col1.add(new Integer(0x800080));
		col1.add(new Integer(0x600060));
		col1.add(new Integer(0x400040));
		col1.add(new Integer(0x200020));

		System.out.println("edx buildFiltersTableMagentaCaps returns " + hb);
		return hb;
	}

	/**
	 * Eight keys, each filled by its own call, so each holds a separate but identical table of
	 * plain RGB distance to black, with no hue rotation or inversion. Example: (252,0,0) is 0.988
	 * from black, 252 after scaling, stored as 126; white caps at 127.
	 */
	public static Hashtable<String, byte[]> buildFiltersTableBlackCaps() {
		Hashtable<String, byte[]> hb = new Hashtable<String, byte[]>();

		hb.put("Black0", rgbDistanceFilter(0f, 0, 0, 0, false));
		hb.put("Black1", rgbDistanceFilter(0f, 0, 0, 0, false));
		hb.put("Black2", rgbDistanceFilter(0f, 0, 0, 0, false));
		hb.put("Black3", rgbDistanceFilter(0f, 0, 0, 0, false));
		hb.put("Black4", rgbDistanceFilter(0f, 0, 0, 0, false));
		hb.put("Black5", rgbDistanceFilter(0f, 0, 0, 0, false));
		hb.put("Black6", rgbDistanceFilter(0f, 0, 0, 0, false));
		hb.put("Black7", rgbDistanceFilter(0f, 0, 0, 0, false));

		return hb;
	}

	/**
	 * Three tables that read only the red channel. Each entry is (w - red), clamped to 0..255 and
	 * halved, so any color whose red reaches w stores 0. Example: with w = 63 and red 20 the entry
	 * is 43 >> 1 = 21.
	 */
	public static Hashtable<String, byte[]> buildFiltersTableWhiteCaps() {
		Hashtable<String, byte[]> hb = new Hashtable<String, byte[]>();

		hb.put("White255", monoWhiteFilter(255));
		hb.put("White127", monoWhiteFilter(127));
		hb.put("White63", monoWhiteFilter(63));

		return hb;
	}

	/**
	 * One table under "Y", holding yFilter's weighted brightness with no rotation or inversion.
	 */
	static Hashtable<String, byte[]> buildFiltersTableBW() {
		Hashtable<String, byte[]> hb = new Hashtable<String, byte[]>();

		hb.put("Y", yFilter(0, false));

		return hb;
	}

	/**
	 * All-zero table of the same size as every other filter.
	 */
	private static byte[] dummyFilter() {
		return new byte[1 << 18];
	}

	/**
	 * HSB distance to a reference given as hue in degrees, saturation and brightness in percent.
	 * Hue is doubled into 0..2 and compared with h1/180 on the same scale, and the gap wraps so it
	 * never exceeds 1: for h1 = 300 and pure red (hue 0) the gap 1.667 becomes 0.333. The
	 * Euclidean distance is scaled by 255, capped, and halved into 0..127.
	 */
	private static byte[] hsbDistanceFilter(float h1, float s1, float v1) {
		byte[] bb = new byte[1 << 18];
		float[] hsb = new float[3];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			hsb = RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, hsb);
			float h2 = h1 / 180f;
			float d = hsb[0] * 2;
			float dh = d > h2 ? d - h2 : h2 - d;
			if (dh > 1f)
				dh = 2 - dh;
			float ds = s1 / 100.f - hsb[1];
			float dv = v1 / 100.f - hsb[2];
			double mag = Math.sqrt(dh * dh + ds * ds + dv * dv);
			int v = (int) (mag * 255.);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Integer score 255 - r*b/255, halved, so colors strong in both red and blue score lowest.
	 * (252, g, 252) gives 63504/255 = 249, v = 6, stored as 3. Any color with red or blue at 0
	 * stores 127.
	 */
	public static byte[] blueRedFilter() {
		byte[] bb = new byte[1 << 18];

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			int r = (rgb >> 16) & 255;
			int b = rgb & 255;
			int v = 255 - r * b / 255;
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Measures distance to magenta (1,0,1) from the green level and the shortfalls of red and blue
	 * from full, then rescales the table so the minimum is 0 and the maximum 125. Channels reach
	 * only 252, so the minimum is 0xFC00FC at about 0.0166 and the maximum 0x00FC00 at about
	 * 1.725.
	 */
	public static byte[] rgbMagentaDistance() {

		// Raw distances are kept as floats first, because the rescale needs the minimum and
		// maximum of the whole table before any entry can be written.
		float[] temp = new float[1 << 18];

		float min = Float.MAX_VALUE;
		float max = Float.MIN_VALUE;

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			float g = ((rgb >> 8) & 255) / 255f;
			float r = 1f - ((rgb >> 16) & 255) / 255f;
			float b = 1f - (rgb & 255) / 255f;

			float d = (float) Math.sqrt(r * r + g * g + b * b);
			min = Math.min(d, min);
			max = Math.max(d, max);
			temp[i] = d;
		}

		byte[] bb = new byte[1 << 18];

		// Each entry becomes (d - min)/(max - min)*125, truncated. A distance halfway between the
		// extremes gives 62.5, stored as 62.
		final float scale = max - min;
		for (int i = 0; i < 1 << 18; i++) {
			float distance = temp[i];
			distance = (distance - min) / scale;

			int ii = (int) (distance * MAX_FILTER_VALUE);
			bb[i] = (byte) ii;
		}
		return bb;
	}

	/**
	 * Same two-pass min–max scheme as rgbMagentaDistance, but in CIELab. Each color goes through
	 * CIELab.fromRGB, each channel is rescaled by the ranges the CIELab instance reports, and the
	 * distance is taken to a fixed point in that rescaled space.
	 */
	public static byte[] labMagentaDistance() {

		float[] temp = new float[1 << 18];

		CIELab lab = new CIELab();
		float lmin = lab.getMinValue(0);
		float lmax = lab.getMaxValue(0);

		float amin = lab.getMinValue(1);
		float amax = lab.getMaxValue(1);

		float bmin = lab.getMinValue(2);
		float bmax = lab.getMaxValue(3);

		float min = Float.MAX_VALUE;
		float max = Float.MIN_VALUE;

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			float[] rgbf = new float[3];
			rgbf[0] = ((rgb >> 16) & 255) / 255f;
			rgbf[1] = ((rgb >> 8) & 255) / 255f;
			rgbf[2] = (rgb & 255) / 255f;

			rgbf = CIELab.fromRGB(rgbf);

			float l = (rgbf[0] - lmin) / (lmax - lmin);
			float a = (rgbf[1] - amin) / (amax - amin);
			float b = (rgbf[2] - bmin) / (bmax - bmin);

			// The target point is in the rescaled units that l, a and b hold after the division
			// above, not in raw L, a and b values.
			float fl = 0.6f;
			float fa = 0.96f;
			float fb = 0.195f;

			l = fl - l;
			a = fa - a;
			b = fb - b;

			float d = (float) Math.sqrt(l * l + a * a + b * b);
			min = Math.min(d, min);
			max = Math.max(d, max);
			temp[i] = d;
		}

		byte[] bb = new byte[1 << 18];

		final float scale = max - min;
		for (int i = 0; i < 1 << 18; i++) {
			float distance = temp[i];
			distance = (distance - min) / scale;

			int ii = (int) (distance * MAX_FILTER_VALUE);
			bb[i] = (byte) ii;
		}
		return bb;
	}

	/**
	 * Computes rd = (2r + b - 3g)/2, clamped to 0..1, and stores (1 - rd)*240 halved, giving
	 * 0..120. For (252,0,252) rd clamps to 1 and the entry is 0. For any gray, 2r + r - 3r is 0
	 * and the entry is 120.
	 */
	public static byte[] violetFantaFilter3() {
		byte[] bb = new byte[1 << 18];
		double r3 = Math.sqrt(3);
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			float r = ((rgb >> 16) & 255) / 255f;
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;
			float rd = (2 * r + b - 3 * g) / 2;
			if (rd < 0)
				rd = 0;
			if (rd > 1f)
				rd = 1f;
			int d = (int) ((1 - rd) * 240);

			if (d > 240)
				d = 240;
			bb[i] = (byte) (d >> 1);
		}
		return bb;
	}

	/**
	 * Closeness to magenta: distance to (1,0,1) divided by sqrt(3), subtracted from 1, scaled by
	 * 255 and halved. 0xFC00FC is 0.0096 away and stores 126. Pure green is almost sqrt(3) away
	 * and stores 0.
	 */
	public static byte[] notMagentaFilter() {
		byte[] bb = new byte[1 << 18];

		float r3 = (float) Math.sqrt(3);
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			float g = ((rgb >> 8) & 255) / 255f;
			float r = 1f - ((rgb >> 16) & 255) / 255f;
			float b = 1f - (rgb & 255) / 255f;

			float d = (float) (Math.sqrt(r * r + g * g + b * b) / r3);
			d = 1 - d;

			int ii = (int) (d * 255);
			if (ii > 255)
				ii = 255;
			bb[i] = (byte) (ii >> 1);
		}
		return bb;

	}

	/**
	 * w is compared with the red channel only, and green and blue never change the entry. With w =
	 * 127 and red 100 the entry is 27 >> 1 = 13. Any red at or above w clamps to 0.
	 */
	public static byte[] monoWhiteFilter(int w) {
		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			int v = w - ((rgb >> 16) & 255);

			if (v > 255)
				v = 255;
			if (v < 0)
				v = 0;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Integer evaluation runs left to right as ((r*b)/255 * (255 - g))/255, so red and blue
	 * together lower the score while green cancels them. (252,0,252): 249*255/255 = 249, v = 6,
	 * stored as 3. With g = 252 the term is 249*3/255 = 2, and the entry is 126.
	 */
	public static byte[] blueRedNotGreenFilter() {
		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			int r = (rgb >> 16) & 255;
			int b = rgb & 255;
			int v = 255 - r * b / 255 * (255 - ((rgb >> 8) & 255)) / 255;
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Lab distance to the raw point L 50, a 20, b -18, with entries 0..63 as labDistanceFilter
	 * produces them.
	 */
	public static byte[] inkFilter() {
		return labDistanceFilter(50f, 20, -18);
	}

	/**
	 * Two-group scoring over many raw Lab references. For each color, the nearest bbRed reference
	 * and the nearest bbBlue reference are read from precomputed labDistanceFilter tables. The
	 * entry is 127*minRed/(minRed + minBlue). Each labDistanceFilter call converts all 262144
	 * colors, so building the dozens of tables here costs far more than the final combining loop.
	 */
	public static byte[] versusFilter() {
		Vector<byte[]> bbRed = new Vector<byte[]>();
		Vector<byte[]> bbBlue = new Vector<byte[]>();

		bbBlue.add(labDistanceFilter(47, -4, -6));
		bbBlue.add(labDistanceFilter(27, -27, 7));

		bbRed.add(labDistanceFilter(29, 14, -43));
		bbRed.add(labDistanceFilter(42, 36, -27));
		bbRed.add(labDistanceFilter(34, 28, -2));
		bbBlue.add(labDistanceFilter(42, -9, -42));
		bbBlue.add(labDistanceFilter(62, 3, -19));
		bbBlue.add(labDistanceFilter(47, -1, 31));

		bbRed.add(labDistanceFilter(42, 55, -15));
		bbRed.add(labDistanceFilter(38, 57, -8));
		bbBlue.add(labDistanceFilter(81, -1, -5));
		bbBlue.add(labDistanceFilter(18, 0, -21));
		bbBlue.add(labDistanceFilter(40, 61, 28));
		bbRed.add(labDistanceFilter(50, 49, -22));
		bbRed.add(labDistanceFilter(26, 15, -15));

		bbBlue.add(labDistanceFilter(56, -6, -10));
		bbBlue.add(labDistanceFilter(71, -4, -11));
		bbBlue.add(labDistanceFilter(24, 16, -51));
		bbRed.add(labDistanceFilter(35, 23, 3));
		bbRed.add(labDistanceFilter(18, 9, -18));
		bbBlue.add(labDistanceFilter(29, -16, 14));
		bbBlue.add(labDistanceFilter(6, -6, 2));

		bbRed.add(labDistanceFilter(27, -1, -12));
		bbRed.add(labDistanceFilter(46, 41, -24));
		bbRed.add(labDistanceFilter(28, 20, -42));
		bbRed.add(labDistanceFilter(47, 50, 2));
		bbRed.add(labDistanceFilter(40, 50, -7));
		bbRed.add(labDistanceFilter(33, 36, -21));
		bbRed.add(labDistanceFilter(32, 23, -21));
		bbRed.add(labDistanceFilter(44, 47, 8));
		bbRed.add(labDistanceFilter(42, 30, -23));
		bbRed.add(labDistanceFilter(50, 18, -15));
		bbRed.add(labDistanceFilter(54, 49, 4));
		bbRed.add(labDistanceFilter(58, 40, 5));
		bbRed.add(labDistanceFilter(53, 50, 0));
		bbRed.add(labDistanceFilter(58, 41, 13));
		bbRed.add(labDistanceFilter(43, 56, -13));
		bbRed.add(labDistanceFilter(47, 46, -6));
		bbRed.add(labDistanceFilter(43, 54, -4));
		bbRed.add(labDistanceFilter(40, 55, -4));
		bbRed.add(labDistanceFilter(40, 57, 3));
		bbRed.add(labDistanceFilter(58, 42, -5));
		bbRed.add(labDistanceFilter(48, 56, 10));
		bbRed.add(labDistanceFilter(53, 55, 12));
		bbRed.add(labDistanceFilter(44, 56, 2));
		bbRed.add(labDistanceFilter(59, 24, -6));
		bbRed.add(labDistanceFilter(51, 9, -18));
		bbRed.add(labDistanceFilter(52, 17, -25));
		bbRed.add(labDistanceFilter(58, 2, -12));

		bbBlue.add(labDistanceFilter(61, -40, 34));
		bbBlue.add(labDistanceFilter(98, -6, -2));

		bbRed.add(labDistanceFilter(46, 47, -46));
		bbRed.add(labDistanceFilter(39, 29, -44));
		bbRed.add(labDistanceFilter(37, 22, -42));
		bbRed.add(labDistanceFilter(39, 22, -27));
		bbRed.add(labDistanceFilter(48, 48, -26));
		bbRed.add(labDistanceFilter(47, 49, -7));
		bbRed.add(labDistanceFilter(38, 39, -18));
		bbRed.add(labDistanceFilter(47, 40, -42));
		bbRed.add(labDistanceFilter(48, 41, -46));
		bbRed.add(labDistanceFilter(53, 43, -42));
		bbRed.add(labDistanceFilter(42, 25, -39));
		bbRed.add(labDistanceFilter(51, 51, -21));

		bbBlue.add(labDistanceFilter(69, 6, -16));
		bbBlue.add(labDistanceFilter(35, 40, 36));
		bbBlue.add(labDistanceFilter(60, -1, 43));
		bbBlue.add(labDistanceFilter(62, 31, 58));
		bbBlue.add(labDistanceFilter(38, 51, 42));
		bbBlue.add(labDistanceFilter(33, 40, 21));
		bbBlue.add(labDistanceFilter(10, 8, -29));
		bbBlue.add(labDistanceFilter(53, -35, 34));
		bbBlue.add(labDistanceFilter(43, 48, 30));
		bbBlue.add(labDistanceFilter(53, 0, -3));
		bbBlue.add(labDistanceFilter(55, -1, -7));
		bbBlue.add(labDistanceFilter(20, -3, 2));

		bbBlue.add(labDistanceFilter(84, -8, 63));
		bbBlue.add(labDistanceFilter(49, 47, 54));
		bbBlue.add(labDistanceFilter(59, 45, 53));
		bbBlue.add(labDistanceFilter(89, -44, 65));
		bbBlue.add(labDistanceFilter(69, -45, 38));
		bbBlue.add(labDistanceFilter(51, -1, 45));
		bbBlue.add(labDistanceFilter(26, 12, -44));
		bbBlue.add(labDistanceFilter(24, 15, -48));
		bbBlue.add(labDistanceFilter(89, -9, 80));
		bbBlue.add(labDistanceFilter(34, 18, -65));
		bbBlue.add(labDistanceFilter(23, -5, -12));
		bbBlue.add(labDistanceFilter(47, -38, 28));
		bbBlue.add(labDistanceFilter(33, 39, 23));
		bbBlue.add(labDistanceFilter(78, 5, -17));
		bbBlue.add(labDistanceFilter(72, 6, 68));
		bbBlue.add(labDistanceFilter(7, -5, -2));

		byte[] bbFilter = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			// 256 is above any stored value, because labDistanceFilter entries are at most 63, so
			// the first table always replaces it. The same holds for minBlue.
			float minRed = 256;
			for (byte[] bbr : bbRed) {
				float d = bbr[i] & 255;
				if (d < minRed)
					minRed = d;
			}
			float minBlue = 256;
			for (byte[] bbb : bbBlue) {
				int v = bbb[i] & 255;
				float d = v;
				if (d < minBlue)
					minBlue = d;
			}
			// 127 - (1 - minRed/d)*127 reduces to 127*minRed/d: 0 on a bbRed reference, 127 on a
			// bbBlue one. minRed 10 and minBlue 30 give 31. If both minima are 0 the ratio is NaN,
			// and the narrowing cast to byte turns NaN into 0.
			float d = minBlue + minRed;
			float f = minRed / d;
			f = 1f - f;
			f = 127 - f * 127;
			bbFilter[i] = (byte) f;
		}
		return bbFilter;
	}

	/**
	 * Same two-group scheme as versusFilter with two raw Lab references per group. The entry is
	 * 127*minRed/(minRed + minBlue), running 0..127.
	 */
	public static byte[] versusFilter2() {
		Vector<byte[]> bbRed = new Vector<byte[]>();
		Vector<byte[]> bbBlue = new Vector<byte[]>();

		bbRed.add(labDistanceFilter(46, 47, -46));
		bbRed.add(labDistanceFilter(35, 29, -25));

		bbBlue.add(labDistanceFilter(31, 32, -41));
		bbBlue.add(labDistanceFilter(27, 31, -30));

		byte[] bbFilter = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			float minRed = 256;
			for (byte[] bbr : bbRed) {
				float d = bbr[i] & 255;
				if (d < minRed)
					minRed = d;
			}
			float minBlue = 256;
			for (byte[] bbb : bbBlue) {
				int v = bbb[i] & 255;
				float d = v;
				if (d < minBlue)
					minBlue = d;
			}
			float d = minBlue + minRed;
			float f = minRed / d;
			f = 1f - f;
			f = 127 - f * 127;
			bbFilter[i] = (byte) f;
		}
		return bbFilter;
	}

	/**
	 * Removes black from CMY: k = 1 - largest channel, and cyan (r1), magenta (g1) and yellow (b1)
	 * each become (1 - channel - k)/(1 - k). The entry is 255 - (magenta - yellow - cyan)*255,
	 * clamped and halved. (252,0,252) gives magenta 1 and stores 0. (252,252,0) gives -1, clamps
	 * to 255 and stores 127. For black, 1 - k is 0, the divisions give NaN, and the int cast
	 * stores 0.
	 */
	public static byte[] magentaNotYellowFilter() {

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			float r = ((rgb >> 16) & 255) / 255f;
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;
			float w = g > r ? g : r;
			w = b > w ? b : w;
			float k = 1 - w;

			float r1 = 1 - r;
			float g1 = 1 - g;
			float b1 = 1 - b;

			r1 = r1 - k;
			g1 = g1 - k;
			b1 = b1 - k;

			w = 1 - k;

			r1 = r1 / w;
			g1 = g1 / w;
			b1 = b1 / w;

			float yd = g1 - b1 - r1;

			int n = (int) (255 - yd * 255);

			if (n > 255)
				n = 255;
			if (n < 0)
				n = 0;

			bb[i] = (byte) (n >> 1);
		}
		return bb;
	}

	/**
	 * The cast applies to the double product sat*g*r before the integer division by 255. Saturated
	 * colors strong in both red and green score lowest: (252,252,0) gives 63504/255 = 249, v = 6,
	 * stored as 3. Any gray has saturation 0 and stores 127.
	 */
	public static byte[] greenSatFilter() {
		byte[] bb = new byte[1 << 18];
		float[] hsb = new float[3];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			int r = (rgb >> 16) & 255;
			int g = (rgb >> 8) & 255;
			int b = rgb & 255;
			hsb = RGBtoHSB(r, g, b, hsb);
			int v = 255 - (int) ((double) hsb[1] * g * r) / 255;
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * HSB saturation scaled to 255 and halved. Grays store 0 and fully saturated colors 127.
	 */
	private static byte[] sFilter() {
		byte[] bb = new byte[1 << 18];
		float[] hsb = new float[3];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			int r = (rgb >> 16) & 255;
			int g = (rgb >> 8) & 255;
			int b = rgb & 255;
			hsb = RGBtoHSB(r, g, b, hsb);
			int v = (int) (hsb[1] * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Each channel becomes 1 - 1.2*c/255, floored at 0, so any channel above 212 zeroes its
	 * factor. The score 765*(1 - product) - 510 is clamped to 0..255, so it stays 0 unless the
	 * product of the three factors is under 1/3. Black stores 0, white 127, and gray 128 gives
	 * 206, stored as 103.
	 */
	private static byte[] grayFilter() {
		byte[] bb = new byte[1 << 18];
		int k = 255;
		double k3 = 1.2;
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			int r = (rgb >> 16) & 255;
			int g = (rgb >> 8) & 255;
			int b = rgb & 255;

			float rf = 1f - r * (float) k3 / 255f;
			if (rf < 0)
				rf = 0;
			float gf = 1f - g * (float) k3 / 255f;
			if (gf < 0)
				gf = 0;
			float bf = 1f - b * (float) k3 / 255f;
			if (bf < 0)
				bf = 0;

			int v = (int) ((1.0 - rf * gf * bf) * k * 3 - 2 * k);
			if (v < 0)
				v = 0;
			else if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Saturation times brightness, scaled and halved, so dark colors and grays score low.
	 * (252,0,0) has saturation 1 and brightness 0.988, giving 252, stored as 126.
	 */
	private static byte[] sxbFilter() {
		byte[] bb = new byte[1 << 18];
		float[] hsb = new float[3];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			int r = (rgb >> 16) & 255;
			int g = (rgb >> 8) & 255;
			int b = rgb & 255;
			hsb = RGBtoHSB(r, g, b, hsb);
			int v = (int) (hsb[1] * hsb[2] * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;

	}

	/**
	 * The same wrapped hue gap as hsbDistanceFilter, without saturation or brightness. h1 is in
	 * degrees, the gap is 0..1, scaled to 255 and halved. RGBtoHSB gives grays hue 0, so grays
	 * score exactly like pure red.
	 */
	public static byte[] hueDistanceFilter(float h1) {
		byte[] bb = new byte[1 << 18];
		float[] hsb = new float[3];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			int r = (rgb >> 16) & 255;
			int g = (rgb >> 8) & 255;
			int b = rgb & 255;
			hsb = RGBtoHSB(r, g, b, hsb);
			float h2 = h1 / 180f;
			float d = hsb[0] * 2;
			float dh = d > h2 ? d - h2 : h2 - d;
			if (dh > 1f)
				dh = 2 - dh;
			int v = (int) (dh * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * (1 - hue)*255, halved. Red and grays (hue 0) store 127, and hues close to 1 approach 0.
	 */
	private static byte[] invHue() {
		byte[] bb = new byte[1 << 18];
		float[] hsb = new float[3];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			int r = (rgb >> 16) & 255;
			int g = (rgb >> 8) & 255;
			int b = rgb & 255;
			hsb = RGBtoHSB(r, g, b, hsb);

			int v = (int) ((1.f - hsb[0]) * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Optionally inverts and hue-rotates each color, splits it into CMYK with black removed, and
	 * measures the 4D distance to (c1, m1, y1, k1), given in percent. The distance is scaled by
	 * 255, capped and halved. For black, 1 - k is 0, so c, m and y become NaN and the int cast
	 * stores 0.
	 */
	static byte[] cmykDistanceFilter(float deltaH, float c1, float m1, float y1, float k1, boolean invert) {
		byte[] bb = new byte[1 << 18];

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			// XOR with 0xffffff complements each 8-bit channel: 0x10FC40 becomes 0xEF03BF.
			if (invert)
				rgb ^= 0xffffff;
			// rotateRgb24Hue returns a value with 0xff in its top byte. The channel masks below
			// read only the low 24 bits, so that byte has no effect.
			if (deltaH != 0)
				rgb = rotateRgb24Hue(deltaH, rgb);
			int v = 255;
			float r = ((rgb >> 16) & 255) / 255f;
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;
			float a = r > g ? r : g;
			a = b > a ? b : a;
			float k = 1 - a;
			float c = 1 - r;
			float m = 1 - g;
			float y = 1 - b;

			float k2 = 1 - k;
			c = c - k;
			m = m - k;
			y = y - k;

			c = c / k2;
			m = m / k2;
			y = y / k2;

			c = c1 / 100 - c;
			m = m1 / 100 - m;
			y = y1 / 100 - y;
			k = k1 / 100 - k;

			double z = Math.sqrt(c * c + m * m + y * y + k * k);
			v = (int) (z * 255.0);

			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;

	}

	/**
	 * Magenta share after black removal, (1 - g - k)/(1 - k), inverted as (1 - m)*255 and halved.
	 * (252,0,252) stores 0, and colors with no magenta, such as (0,252,0), store 127. Black gives
	 * NaN and stores 0.
	 */
	private static byte[] cmykMagentaFilter(float deltaH, boolean invert) {
		byte[] bb = new byte[1 << 18];

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			if (invert)
				rgb ^= 0xffffff;
			if (deltaH != 0)
				rgb = rotateRgb24Hue(deltaH, rgb);
			int v = 255;
			float r = ((rgb >> 16) & 255) / 255f;
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;
			float a = r > g ? r : g;
			a = b > a ? b : a;
			float k = 1 - a;
			float m = 1 - g;

			m = m - k;

			k = 1 - k;

			m = m / k;

			v = (int) ((1 - m) * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;

	}

	/**
	 * 1 - k equals the largest channel, so the entry is HSB brightness: largest channel times 255,
	 * halved. (252,10,10) gives 252, stored as 126.
	 */
	private static byte[] kFilter() {
		byte[] bb = new byte[1 << 18];

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			int v = 255;
			float r = ((rgb >> 16) & 255) / 255f;
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;
			float a = r > g ? r : g;
			a = b > a ? b : a;
			float k = 1 - a;

			v = (int) ((1 - k) * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;

	}

	/**
	 * Magenta and yellow after black removal are multiplied and the product subtracted from 1, so
	 * only colors carrying both score low. (252,0,0) has m = y = 1 and stores 0. White and grays
	 * store 127. Black yields NaN and stores 0.
	 */
	private static byte[] mxyFilter(float deltaH, boolean invert) {
		byte[] bb = new byte[1 << 18];

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			if (invert)
				rgb ^= 0xffffff;
			if (deltaH != 0)
				rgb = rotateRgb24Hue(deltaH, rgb);
			int v = 255;
			float r = ((rgb >> 16) & 255) / 255f;
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;
			float w = r > g ? r : g;
			w = b > w ? b : w;
			float k = 1 - w;
			float m = 1 - g;
			float y = 1 - b;

			m = m - k;
			y = y - k;

			w = 1 - k;

			m = m / w;
			y = y / w;

			v = (int) ((1 - m * y) * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Cyan after black removal, inverted. (0,252,252) stores 0, colors with no cyan store 127, and
	 * black yields NaN and stores 0.
	 */
	private static byte[] cyanFilter(float deltaH, boolean invert) {
		byte[] bb = new byte[1 << 18];

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			if (invert)
				rgb ^= 0xffffff;
			if (deltaH != 0)
				rgb = rotateRgb24Hue(deltaH, rgb);
			int v = 255;
			float r = ((rgb >> 16) & 255) / 255f;
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;
			float w = r > g ? r : g;
			w = b > w ? b : w;
			float k = 1 - w;
			float e = 1 - k;
			float c = 1 - r;
			c = c - k;
			c = c / e;
			float z = 1 - c;

			v = (int) (z * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;

	}

	/**
	 * The weights 0.33, 0.33 and 0.11 total 0.77, so the brightest index color (252,252,252)
	 * reaches only 194 before halving, and the table tops out at 97 rather than 127.
	 */
	private static byte[] yFilter(float deltaH, boolean invert) {
		byte[] bb = new byte[1 << 18];

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			if (invert)
				rgb ^= 0xffffff;
			if (deltaH != 0)
				rgb = rotateRgb24Hue(deltaH, rgb);
			int v = 255;
			float r = ((rgb >> 16) & 255) / 255f;
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;

			float y = 0.33f * r + 0.33f * g + 0.11f * b;

			v = (int) (y * 255);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;

	}

	/**
	 * Geometric mean of two tables in 0..127: sqrt((a/127)*(b/127))*255, capped and halved. 127
	 * and 127 give 127. 127 and 32 give sqrt(0.252) = 0.502, 128, stored as 64. Both inputs are
	 * read as signed bytes, so this scale holds for tables within 0..127.
	 */
	private static byte[] productFilter(byte[] byte12, byte[] byte2) {
		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			int a = byte12[i];
			float f = a;
			f = (f / 127) * ((float) byte2[i] / 127);

			int v = (int) (Math.sqrt(f) * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Minimum of six RGB distance tables, giving at each color the distance to the nearest of the
	 * six references. Signed byte comparison orders these correctly because rgbDistanceFilter
	 * stores only 0..127.
	 */
	public static byte[] multiFilter() {
		byte[] ref1 = rgbDistanceFilter(0, 0xC1, 0x66, 0xB3, false);
		byte[] ref2 = rgbDistanceFilter(+0, 0x76, 0x38, 0x7A, false);
		byte[] ref3 = rgbDistanceFilter(+0, 0x49, 0x44, 0x81, false);

		byte[] ref4 = rgbDistanceFilter(0, 0xB3, 0x2C, 0x55, false);
		byte[] ref5 = rgbDistanceFilter(0, 0x4B, 0x3C, 0x59, false);
		byte[] ref6 = rgbDistanceFilter(0, 0x8a, 0x29, 0x5f, false);

		byte[] bb = new byte[1 << 18];

		for (int i = 0; i < 1 << 18; i++) {
			byte p1 = ref1[i];
			byte p2 = ref2[i];
			byte p3 = ref3[i];
			byte p4 = ref4[i];
			byte p5 = ref5[i];
			byte p6 = ref6[i];

			if (p2 < p1)
				p1 = p2;
			if (p3 < p1)
				p1 = p3;
			if (p4 < p1)
				p1 = p4;
			if (p5 < p1)
				p1 = p5;
			if (p6 < p1)
				p1 = p6;

			bb[i] = p1;
		}
		return bb;
	}

	/**
	 * Two-group combination in Lab. v1 is the smaller of the red and white tables and v2 the
	 * smaller of ref1 and ref2, and the entry is 127*v1/(v1 + v2). Colors near red or white score
	 * near 0, colors near ref1 or ref2 near 127. The hex arguments are passed as raw L, a, b
	 * numbers, and labDistanceFilter entries are 0..63.
	 */
	public static byte[] labRedWhiteCocaFilter() {
		byte[] ref1 = labDistanceFilter(0xb0, 0xbb, 0xc6);
		byte[] ref2 = labDistanceFilter(0xa2, 0x33, 0x34);
		byte[] red = labDistanceFilter(0xa9, 0x67, 0x99);
		byte[] white = labDistanceFilter(0x8f, 0x26, 0x52);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte b = red[i];
			byte r = white[i];
			float v1 = b;
			float w = r;
			if (w < v1)
				v1 = w;

			b = ref1[i];
			r = ref2[i];
			float v2 = b;
			float l = r;
			if (l < v2)
				v2 = l;

			float f = v1;
			float fl = v2;

			float w2 = f + fl;
			f = f / w2;
			f = 1 - f;
			f = 127 - f * 127;
			bb[i] = (byte) f;
		}
		return bb;
	}

	/**
	 * Same combination with plain RGB distances, references given as 8-bit channels. v1 comes from
	 * red and white, v2 from ref1 and ref2, and the entry is 127*v1/(v1 + v2).
	 */
	public static byte[] whiteRedCocaFilter() {
		byte[] ref1 = rgbDistanceFilter(0, 0xa2, 0xa9, 0xb2, false);
		byte[] ref2 = rgbDistanceFilter(0, 0xa6, 0x38, 0x38, false);
		byte[] red = rgbDistanceFilter(0, 0xa8, 0x5a, 0x97, false);
		byte[] white = rgbDistanceFilter(0, 0x8f, 0x29, 0x50, false);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte b = red[i];
			byte r = white[i];
			float v1 = b;
			float w = r;
			if (w < v1)
				v1 = w;

			b = ref1[i];
			r = ref2[i];
			float v2 = b;
			float l = r;
			if (l < v2)
				v2 = l;

			float f = v1;
			float fl = v2;

			float w2 = f + fl;
			f = f / w2;
			f = 1 - f;
			f = 127 - f * 127;
			bb[i] = (byte) f;
		}
		return bb;
	}

	/**
	 * v1 is the nearest of the four orange references and v2 the nearest of the four red
	 * references. The entry 127*v1/(v1 + v2) is 0 on an orange reference and 127 on a red one. v1
	 * = 20 and v2 = 60 give 31.
	 */
	public static byte[] redFantaFilter() {
		byte[] red1 = rgbDistanceFilter(0, 0x63, 0x17, 0x24, false);
		byte[] red2 = rgbDistanceFilter(0, 0x0d, 0x0e, 0x3b, false);
		byte[] red3 = rgbDistanceFilter(0, 0x08, 0x72, 0x55, false);
		byte[] red4 = rgbDistanceFilter(0, 0xa4, 0xb5, 0xb5, false);

		byte[] orange1 = rgbDistanceFilter(0, 0x83, 0x4f, 0x70, false);
		byte[] orange2 = rgbDistanceFilter(0, 0x4b, 0x3d, 0x69, false);
		byte[] orange3 = rgbDistanceFilter(0, 0x6b, 0x3a, 0x5d, false);

		byte[] orange4 = rgbDistanceFilter(0, 0x6d, 0x39, 0x5c, false);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {

			byte b = orange1[i];
			byte r = orange2[i];
			byte g = orange3[i];
			byte b2 = orange4[i];
			float v1 = b;
			float w = r;
			if (w < v1)
				v1 = w;
			w = g;
			if (w < v1)
				v1 = w;
			w = b2;
			if (w < v1)
				v1 = w;

			b = red1[i];
			r = red2[i];
			g = red3[i];
			b2 = red4[i];

			float v2 = b;
			float l = r;
			if (l < v2)
				v2 = l;
			l = g;
			if (l < v2)
				v2 = l;
			l = b2;
			if (l < v2)
				v2 = l;

			float f = v1;
			float fl = v2;

			float w2 = f + fl;
			f = f / w2;
			f = 1 - f;
			f = 127 - f * 127;
			bb[i] = (byte) f;
		}
		return bb;
	}

	/**
	 * Reads the tables through & 255, which leaves their 0..127 values unchanged. f is the nearest
	 * orange reference and l the nearest vio reference, and the entry is 127*f/(f + l): 0 on an
	 * orange reference, 127 on a vio one.
	 */
	public static byte[] violetFantaFilter() {
		byte[] vio1 = rgbDistanceFilter(0, 0x49, 0x27, 0x42, false);
		byte[] vio2 = rgbDistanceFilter(0, 0x40, 0x8c, 0x3a, false);
		byte[] vio3 = rgbDistanceFilter(0, 0x1a, 0xe2, 0xe4, false);

		byte[] orange1 = rgbDistanceFilter(0, 0x8e, 0x49, 0x7e, false);
		byte[] orange2 = rgbDistanceFilter(0, 0x5c, 0x48, 0x54, false);
		byte[] orange3 = rgbDistanceFilter(0, 0x2d, 0x42, 0x7a, false);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {

			float b;
			float f;

			f = orange1[i] & 255;
			float r = orange2[i] & 255;
			float g = orange3[i] & 255;
			float l;
			if (r < f)
				f = r;
			if (g < f)
				f = g;

			b = vio1[i] & 255;
			r = vio2[i] & 255;
			g = vio3[i] & 255;

			l = b;
			if (r < l) {
				l = r;
			}
			if (g < l) {
				l = g;
			}

			float f2 = f + l;
			f = f / f2;
			f = 1 - f;
			f = 127 - f * 127;
			bb[i] = (byte) f;
		}
		return bb;
	}

	/**
	 * Lab version of the two-group ratio: v1 from couleur3 and couleur4, v2 from couleur1 and
	 * couleur2, entry 127*v1/(v1 + v2). rgbRedWhiteFilter reads the same hex numbers as RGB
	 * channels.
	 */
	public static byte[] labRedWhiteFilter() {
		byte[] couleur1 = labDistanceFilter(0x98, 0x9b, 0xc6);
		byte[] couleur2 = labDistanceFilter(0x9c, 0x05, 0x45);
		byte[] couleur3 = labDistanceFilter(0xa1, 0x50, 0x9d);
		byte[] couleur4 = labDistanceFilter(0x9a, 0x32, 0x68);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte b = couleur3[i];
			byte r = couleur4[i];
			float v1 = b;
			float w = r;
			if (w < v1)
				v1 = w;

			b = couleur1[i];
			r = couleur2[i];
			float v2 = b;
			float l = r;
			if (l < v2)
				v2 = l;

			float f = v1;
			float fl = v2;

			float w2 = f + fl;
			f = f / w2;
			f = 1 - f;
			f = 127 - f * 127;
			bb[i] = (byte) f;
		}
		return bb;
	}

	/**
	 * RGB counterpart of labRedWhiteFilter with the same reference numbers read as 8-bit channels.
	 * It stores 0 on couleur3 or couleur4 and 127 on couleur1 or couleur2.
	 */
	public static byte[] rgbRedWhiteFilter() {
		byte[] couleur1 = rgbDistanceFilter(0, 0x98, 0x9b, 0xc6, false);
		byte[] couleur2 = rgbDistanceFilter(0, 0x9c, 0x05, 0x45, false);
		byte[] couleur3 = rgbDistanceFilter(0, 0xa1, 0x50, 0x9d, false);
		byte[] couleur4 = rgbDistanceFilter(0, 0x9a, 0x32, 0x68, false);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte b = couleur3[i];
			byte r = couleur4[i];
			float v1 = b;
			float w = r;
			if (w < v1)
				v1 = w;

			b = couleur1[i];
			r = couleur2[i];
			float v2 = b;
			float l = r;
			if (l < v2)
				v2 = l;

			float f = v1;
			float fl = v2;

			float w2 = f + fl;
			f = f / w2;
			f = 1 - f;
			f = 127 - f * 127;
			bb[i] = (byte) f;
		}
		return bb;
	}

	/**
	 * v1 becomes dist2/(dist1 + dist2), and 127 - (1 - v1)*127 leaves 127*dist2/(dist1 + dist2). A
	 * color on the second reference stores 0, one on the first stores 127, and equal distances
	 * give 63.
	 */
	public static byte[] violetFilter() {
		byte[] dist1 = rgbDistanceFilter(0, 0xa0, 0x5c, 0xb9, false);
		byte[] dist2 = rgbDistanceFilter(0, 0xc4, 0x84, 0xcc, false);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			float v1 = dist1[i];
			float r = dist2[i];
			v1 = r / (v1 + r);
			v1 = 1 - v1;
			v1 = 127 - v1 * 127;
			bb[i] = (byte) v1;
		}
		return bb;
	}

	/**
	 * tmp1 is the nearest of the three vert references and tmp5 the nearest of the three violet
	 * references. The entry 127*tmp1/(tmp1 + tmp5) is 0 on a vert reference and 127 on a violet
	 * one.
	 */
	public static byte[] stoneyFilter() {

		byte[] violet1 = rgbDistanceFilter(0, 0x8b, 0x2c, 0x28, false);
		byte[] violet2 = rgbDistanceFilter(0, 0xd4, 0xaa, 0x21, false);
		byte[] violet3 = rgbDistanceFilter(0, 0xc5, 0xd2, 0xdf, false);

		byte[] vert1 = rgbDistanceFilter(0, 0x90, 0x3d, 0x7e, false);
		byte[] vert2 = rgbDistanceFilter(0, 0xad, 0x49, 0x7f, false);
		byte[] vert3 = rgbDistanceFilter(0, 0xb1, 0x4e, 0xa0, false);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = vert1[i];
			byte yy = vert2[i];
			byte zz = vert3[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;
			tmp2 = zz;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = violet1[i];
			yy = violet2[i];
			zz = violet3[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;
			tmp6 = zz;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * Same pattern: tmp1 from the vert tables, tmp5 from the orange tables, entry 127*tmp1/(tmp1 +
	 * tmp5). buildFiltersTableMagentaCaps stores this table under "rgbMagentaDistance2".
	 */
	public static byte[] orangeFantaFilter() {
		byte[] orange1 = rgbDistanceFilter(0, 0xC8, 0x5A, 0x01, false);
		byte[] orange2 = rgbDistanceFilter(0, 0x2E, 0x1B, 0x20, false);
		byte[] orange3 = rgbDistanceFilter(0, 0x0C, 0x2D, 0x86, false);

		byte[] vert1 = rgbDistanceFilter(0, 0xAC, 0x2A, 0x57, false);
		byte[] vert2 = rgbDistanceFilter(0, 0x4C, 0x34, 0x5B, false);
		byte[] vert3 = rgbDistanceFilter(0, 0x46, 0x36, 0x78, false);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = vert1[i];
			byte yy = vert2[i];
			byte zz = vert3[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;
			tmp2 = zz;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = orange1[i];
			yy = orange2[i];
			zz = orange3[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;
			tmp6 = zz;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * Same pattern with tmp1 from the vert tables and tmp5 from the orange tables: 0 near a vert
	 * reference, 127 near an orange one.
	 */
	public static byte[] yellowFantaFilter() {
		byte[] orange1 = rgbDistanceFilter(0, 0xFB, 0xE7, 0x30, false);
		byte[] orange2 = rgbDistanceFilter(0, 0x24, 0x3C, 0x3F, false);
		byte[] orange3 = rgbDistanceFilter(0, 0x1C, 0x4F, 0xC1, false);

		byte[] vert1 = rgbDistanceFilter(0, 0xC8, 0x49, 0x81, false);
		byte[] vert2 = rgbDistanceFilter(0, 0x70, 0x4D, 0x8D, false);
		byte[] vert3 = rgbDistanceFilter(0, 0x5E, 0x4E, 0x9A, false);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = vert1[i];
			byte yy = vert2[i];
			byte zz = vert3[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;
			tmp2 = zz;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = orange1[i];
			yy = orange2[i];
			zz = orange3[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;
			tmp6 = zz;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * tmp1 is the nearest magenta reference and tmp5 the nearest vio reference, so the entry is 0
	 * on a magenta reference and 127 on a vio one.
	 */
	public static byte[] violetFantaFilter2() {
		byte[] vio1 = rgbDistanceFilter(0, 0x62, 0x38, 0x89, false);
		byte[] vio2 = rgbDistanceFilter(0, 0xF2, 0xFF, 0xFF, false);
		byte[] vio3 = rgbDistanceFilter(0, 0x62, 0xD4, 0x60, false);

		byte[] magenta1 = rgbDistanceFilter(0, 0x9C, 0x4D, 0xB8, false);
		byte[] magenta2 = rgbDistanceFilter(0, 0xD1, 0x4D, 0xB9, false);
		byte[] magenta3 = rgbDistanceFilter(0, 0x9B, 0x53, 0xB0, false);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = magenta1[i];
			byte yy = magenta2[i];
			byte zz = magenta3[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;
			tmp2 = zz;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = vio1[i];
			yy = vio2[i];
			zz = vio3[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;
			tmp6 = zz;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * Uses the weighted rgbDistanceFilter with unit weights, which divides by sqrt(3) so distances
	 * spread over the full range instead of capping at 1. tmp1 is the smaller of violet3 and
	 * vert1, tmp5 the smaller of violet1 and violet2, and the entry is 127*tmp1/(tmp1 + tmp5).
	 */
	public static byte[] sbFilter() {
		byte[] violet1 = rgbDistanceFilter(0, 0xC9, 0xBE, 0x4A, false, 1, 1, 1);
		byte[] violet2 = rgbDistanceFilter(0, 0xB7, 0x1E, 0x2F, false, 1, 1, 1);
		byte[] violet3 = rgbDistanceFilter(0, 0xB4, 0x58, 0x63, false, 1, 1, 1);

		byte[] vert1 = rgbDistanceFilter(0, 0xAA, 0x15, 0x4A, false, 1, 1, 1);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = violet3[i];
			byte yy = vert1[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = violet1[i];
			yy = violet2[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * tmp1 is the smaller of vert3 and violet1, tmp5 the smaller of vert1 and vert2. The entry
	 * 127*tmp1/(tmp1 + tmp5) is 0 on vert3 or violet1.
	 */
	public static byte[] sairmeFilter() {
		byte[] vert1 = rgbDistanceFilter(0, 0xC1, 0xC6, 0xCE, false, 1, 1, 1);
		byte[] vert2 = rgbDistanceFilter(0, 0xb7, 0x1a, 0x3a, false, 1, 1, 1);
		byte[] vert3 = rgbDistanceFilter(0, 0xaa, 0x32, 0x79, false, 1, 1, 1);

		byte[] violet1 = rgbDistanceFilter(0, 0xA3, 0x1D, 0x68, false, 1, 1, 1);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = vert3[i];
			byte yy = violet1[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = vert1[i];
			yy = vert2[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * Same grouping as sairmeFilter with the same hex numbers passed as raw L, a, b values, so
	 * each source table holds 0..63 before the ratio.
	 */
	public static byte[] labSairmeFilter() {
		byte[] vert1 = labDistanceFilter(0xc1, 0xc6, 0xce);
		byte[] vert2 = labDistanceFilter(0xb7, 0x1a, 0x3a);
		byte[] vert3 = labDistanceFilter(0xaa, 0x32, 0x79);

		byte[] violet1 = labDistanceFilter(0xa3, 0x1d, 0x68);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = vert3[i];
			byte yy = violet1[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = vert1[i];
			yy = vert2[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * tmp1 is the nearest of violet1, violet2 and vert3, tmp5 the nearest of vert1, vert2 and
	 * violet3. The entry is 127*tmp1/(tmp1 + tmp5).
	 */
	public static byte[] natakFilter() {
		byte[] vert1 = rgbDistanceFilter(0, 0xB1, 0xBA, 0xC1, false, 1, 1, 1);
		byte[] vert2 = rgbDistanceFilter(0, 0x1E, 0x51, 0xA2, false, 1, 1, 1);
		byte[] vert3 = rgbDistanceFilter(0, 0x0C, 0x60, 0x37, false, 1, 1, 1);

		byte[] violet1 = rgbDistanceFilter(0, 0xA4, 0x50, 0x96, false, 1, 1, 1);
		byte[] violet2 = rgbDistanceFilter(0, 0x50, 0x3F, 0x88, false, 1, 1, 1);
		byte[] violet3 = rgbDistanceFilter(0, 0x35, 0x40, 0x4A, false, 1, 1, 1);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = violet1[i];
			byte yy = violet2[i];
			byte zz = vert3[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;
			tmp2 = zz;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = vert1[i];
			yy = vert2[i];
			zz = violet3[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;
			tmp6 = zz;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * tmp1 is the nearest violet reference and tmp5 the nearest vert reference, with unit-weight
	 * distances divided by sqrt(3). The entry is 0 on a violet reference and 127 on a vert one.
	 */
	public static byte[] rgbTraditionalBeerFilter() {
		byte[] vert1 = rgbDistanceFilter(0, 0xC4, 0xCC, 0xD7, false, 1, 1, 1);
		byte[] vert2 = rgbDistanceFilter(0, 0x92, 0x26, 0x5B, false, 1, 1, 1);
		byte[] vert3 = rgbDistanceFilter(0, 0xD1, 0xA8, 0x32, false, 1, 1, 1);

		byte[] violet1 = rgbDistanceFilter(0, 0xBA, 0x5A, 0xA7, false, 1, 1, 1);
		byte[] violet2 = rgbDistanceFilter(0, 0x89, 0x28, 0x5F, false, 1, 1, 1);
		byte[] violet3 = rgbDistanceFilter(0, 0xB5, 0x4C, 0x51, false, 1, 1, 1);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = violet1[i];
			byte yy = violet2[i];
			byte zz = violet3[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;
			tmp2 = zz;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = vert1[i];
			yy = vert2[i];
			zz = vert3[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;
			tmp6 = zz;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * Same grouping and hex numbers as rgbTraditionalBeerFilter, read as raw L, a, b values by
	 * labDistanceFilter.
	 */
	public static byte[] labTbFilter() {
		byte[] vert1 = labDistanceFilter(0xC4, 0xCC, 0xD7);
		byte[] vert2 = labDistanceFilter(0x92, 0x26, 0x5B);
		byte[] vert3 = labDistanceFilter(0xD1, 0xA8, 0x32);

		byte[] violet1 = labDistanceFilter(0xBA, 0x5A, 0xA7);
		byte[] violet2 = labDistanceFilter(0x89, 0x28, 0x5F);
		byte[] violet3 = labDistanceFilter(0xB5, 0x4C, 0x51);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = violet1[i];
			byte yy = violet2[i];
			byte zz = violet3[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;
			tmp2 = zz;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = vert1[i];
			yy = vert2[i];
			zz = vert3[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;
			tmp6 = zz;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * Same grouping as rgbTraditionalBeerFilter with nearby reference colors. violet3 is the same
	 * color in both methods.
	 */
	public static byte[] tbFilter2() {
		byte[] vert1 = rgbDistanceFilter(0, 0xBC, 0xC8, 0xD2, false, 1, 1, 1);
		byte[] vert2 = rgbDistanceFilter(0, 0x8a, 0x1e, 0x59, false, 1, 1, 1);
		byte[] vert3 = rgbDistanceFilter(0, 0xC8, 0x9f, 0x2a, false, 1, 1, 1);

		byte[] violet1 = rgbDistanceFilter(0, 0xB2, 0x58, 0xA0, false, 1, 1, 1);
		byte[] violet2 = rgbDistanceFilter(0, 0x7a, 0x21, 0x55, false, 1, 1, 1);
		byte[] violet3 = rgbDistanceFilter(0, 0xB5, 0x4C, 0x51, false, 1, 1, 1);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = violet1[i];
			byte yy = violet2[i];
			byte zz = violet3[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;
			tmp2 = zz;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = vert1[i];
			yy = vert2[i];
			zz = vert3[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;
			tmp6 = zz;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * Weights 0.5, 2 and 0.5 make a green difference count four times as much as a red or blue
	 * one. A green gap of 0.5 contributes 1.0, divided by sqrt(3) gives 0.577, 147, stored as 73.
	 */
	public static byte[] aventinusFilter() {
		byte[] vert1 = rgbDistanceFilter(0, 0xC7, 0xCD, 0xDB, false, .5f, 2, .5f);
		byte[] vert2 = rgbDistanceFilter(0, 0x75, 0x14, 0x7F, false, .5f, 2, .5f);
		byte[] vert3 = rgbDistanceFilter(0, 0x07, 0x3C, 0x8D, false, .5f, 2, .5f);

		byte[] violet1 = rgbDistanceFilter(0, 0xC3, 0x65, 0xb1, false, .5f, 2, .5f);
		byte[] violet2 = rgbDistanceFilter(0, 0x76, 0x35, 0x78, false, .5f, 2, .5f);
		byte[] violet3 = rgbDistanceFilter(0, 0x49, 0x40, 0x85, false, .5f, 2, .5f);

		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			byte xx = violet1[i];
			byte yy = violet2[i];
			byte zz = violet3[i];
			float tmp1 = xx;
			float tmp2 = yy;
			if (tmp2 < tmp1)
				tmp1 = tmp2;
			tmp2 = zz;
			if (tmp2 < tmp1)
				tmp1 = tmp2;

			xx = vert1[i];
			yy = vert2[i];
			zz = vert3[i];
			float tmp5 = xx;
			float tmp6 = yy;
			if (tmp6 < tmp5)
				tmp5 = tmp6;
			tmp6 = zz;
			if (tmp6 < tmp5)
				tmp5 = tmp6;

			tmp2 = tmp1 + tmp5;
			float tmp = tmp1 / tmp2;
			tmp = 1 - tmp;
			tmp = 127 - tmp * 127;
			bb[i] = (byte) tmp;
		}
		return bb;
	}

	/**
	 * Euclidean distance in 0..1 units to (r1, g1, b1), given as 0..255 channel values, times 255,
	 * capped at 255 and halved. Distances of 1 or more all store 127. With a black reference,
	 * (252,0,0) gives 252, stored as 126, and (252,252,252) at 1.71 caps at 127.
	 */
	public static byte[] rgbDistanceFilter(float deltaH, float r1, float g1, float b1, boolean invert) {
		byte[] bb = new byte[1 << 18];

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			if (invert)
				rgb ^= 0xffffff;
			// deltaH is in degrees and rotates each sample color, not the reference.
			if (deltaH != 0)
				rgb = rotateRgb24Hue(deltaH, rgb);
			int v = 255;
			float r = r1 / 255f - ((rgb >> 16) & 255) / 255f;
			float g = g1 / 255f - ((rgb >> 8) & 255) / 255f;
			float b = b1 / 255f - (rgb & 255) / 255f;

			double z = Math.sqrt(r * r + g * g + b * b);
			v = (int) (z * 255.0);

			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Weighted variant: each channel difference is scaled by its weight, and the distance is
	 * divided by sqrt(3). With unit weights, white against black gives 0.988, 251, stored as 125,
	 * instead of capping. Weights above 1 can push the value past 255, where the cap applies.
	 */
	public static byte[] rgbDistanceFilter(float deltaH, float r1, float g1, float b1, boolean invert, float rw, float gw, float bw) {
		byte[] bb = new byte[1 << 18];

		double r3 = Math.sqrt(3);
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			if (invert)
				rgb ^= 0xffffff;
			if (deltaH != 0)
				rgb = rotateRgb24Hue(deltaH, rgb);
			int v = 255;
			float r = (r1 / 255f - ((rgb >> 16) & 255) / 255f) * rw;
			float g = (g1 / 255f - ((rgb >> 8) & 255) / 255f) * gw;
			float b = (b1 / 255f - (rgb & 255) / 255f) * bw;

			double z = Math.sqrt(r * r + g * g + b * b);
			z /= r3;

			v = (int) (z * 255.0);

			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Same weighted distance divided by sqrt(3), kept as floats with no scaling, capping or
	 * halving. With unit weights the values stay within 0..1. color is read as packed 0xRRGGBB,
	 * and the masks ignore any higher bits.
	 */
	public static float[] rgbDistanceFilter(int color, float rw, float gw, float bw) {
		float[] tmp = new float[1 << 18];

		double r3 = Math.sqrt(3);
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			float r = ((color >> 16) & 255) / 255f - ((rgb >> 16) & 255) / 255f;
			r *= rw;
			float g = ((color >> 8) & 255) / 255f - ((rgb >> 8) & 255) / 255f;
			g *= gw;
			float b = (color & 255) / 255f - (rgb & 255) / 255f;
			b *= bw;

			double d = Math.sqrt(r * r + g * g + b * b);
			d /= r3;
			tmp[i] = (float) d;
		}
		return tmp;
	}

	/**
	 * 1 - (1-r)(1-g)(1-b) is 0 only for black and rises to near 1 as soon as any one channel is
	 * full. (252,0,0) gives 1 - 0.0118 = 0.988, 252, stored as 126.
	 */
	private static byte[] rxgxbFilter() {
		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			float r = 1f - ((rgb >> 16) & 255) / 255f;
			float g = 1f - ((rgb >> 8) & 255) / 255f;
			float b = 1f - (rgb & 255) / 255f;
			int v = (int) ((1 - r * g * b) * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * The same combination over green and blue only, so red never changes the entry. (0,252,0)
	 * stores 126.
	 */
	private static byte[] gxbFilter() {
		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			float g = 1f - ((rgb >> 8) & 255) / 255f;
			float b = 1f - (rgb & 255) / 255f;
			int v = (int) ((1 - g * b) * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Channel mean, scaled and halved. (252,252,252) gives 252, stored as 126, and black stores 0.
	 */
	private static byte[] rgbSumFilter() {
		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			float r = ((rgb >> 16) & 255) / 255f;
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;
			int v = (int) ((r + g + b) / 3 * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Green divided by 3, then scaled, so the entry never exceeds 84 >> 1 = 42, reached at green
	 * 252. Red and blue have no effect.
	 */
	private static byte[] notGreenFilter() {
		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			float g = ((rgb >> 8) & 255) / 255f;
			int v = (int) (g / 3 * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Product r*g*b, so only colors bright in all three channels score high. (252,252,252) gives
	 * 0.965*255 = 246, stored as 123.
	 */
	private static byte[] rxgxb2Filter() {
		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			float r = ((rgb >> 16) & 255) / 255f;
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;
			int v = (int) (r * g * b * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Product of green and blue. (x,252,252) gives 0.977*255 = 249, stored as 124 for any red x.
	 */
	private static byte[] gxb2Filter() {
		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;
			int v = (int) (g * b * 255.0);
			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	// rotation in Hue spectrum
	// d : angle in 0.. 360
	static int rotateRgb24Hue(float d, int rgb) {
		// Adding d/360 can push the hue past 1, and HSBtoRGB keeps only the fractional part, so
		// hue 0.9 rotated by 180 becomes 0.4. Because the static hsb array is the scratch space,
		// every call overwrites the previous one's values.
		hsb = RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, hsb);
		hsb[0] += d / 360f;
		return HSBtoRGB(hsb[0], hsb[1], hsb[2]);
	}

	/**
	 * Keeps the top 6 bits of each channel to form the table index, then copies the table value. A
	 * null dst is allocated; a dst passed in must be at least as long as pixelsRGB24. Bits above
	 * 23, such as alpha, are dropped by the masks. Example: 0x80FF40 gives 32, 63 and 16, index
	 * 32*4096 + 63*64 + 16 = 135120.
	 */
	public static byte[] filterRGB24ToByte7(byte[] filter, int[] pixelsRGB24, byte[] dst) {
		int len = pixelsRGB24.length;
		if (dst == null) {
			dst = new byte[len];
		}
		for (int i = 0; i < len; i++) {
			final int c = pixelsRGB24[i];
			int ind = 0;
			ind |= ((c >> 18) & 0x3f) << 12;
			ind |= ((c >> 10) & 0x3f) << 6;
			ind |= (c >> 2) & 0x3f;
			byte b = filter[ind];
			dst[i] = b;
		}
		return dst;
	}

	/**
	 * Same index arithmetic as filterRGB24ToByte7 without the table lookup, returning a new array
	 * of the 18-bit indices.
	 */
	public static int[] rgb24To18(int[] pixelRgb24) {
		int len = pixelRgb24.length;
		int[] dst = new int[len];

		for (int i = 0; i < len; i++) {
			final int c = pixelRgb24[i];
			int ind = 0;
			ind |= ((c >> 18) & 0x3f) << 12;
			ind |= ((c >> 10) & 0x3f) << 6;
			ind |= (c >> 2) & 0x3f;
			dst[i] = ind;
		}
		return dst;
	}

	/**
	 * Shifting a by 1, 9 and 17 puts 2a into blue, green and red, so a score a becomes a gray: 100
	 * gives 0xC8C8C8. Bytes are read signed, so this holds for 0..127, where 2a fits in one
	 * channel. The top byte stays 0.
	 */
	public static int[] gray7ToRgb24(byte[] byte7, int[] dst24) {
		int len = byte7.length;
		if (dst24 == null) {
			dst24 = new int[len];
		}
		for (int i = 0; i < len; i++) {
			final int a = byte7[i];
			int b = (a << 9) | (a << 17) | (a << 1);
			dst24[i] = b;
		}
		return dst24;

	}

	/**
	 * Each input int is read as packed 8-bit red, green and blue, and the channels are averaged
	 * with integer division: 0x102030 gives (16 + 32 + 48)/3 = 32, written out as 0x202020.
	 */
	public static int[] gray777ToRgb24(int[] rgb18, int[] dst24) {
		int len = rgb18.length;
		if (dst24 == null) {
			dst24 = new int[len];
		}
		for (int i = 0; i < len; i++) {
			final int a = rgb18[i];
			int r = (a >> 16) & 255;
			int g = (a >> 8) & 255;
			int b = a & 255;
			int avr = (r + g + b) / 3;
			b = (avr << 16) | (avr << 8) | avr;
			dst24[i] = b;
		}
		return dst24;
	}

	/**
	 * Takes the low byte of each int and expands it like gray7ToRgb24, turning a into gray 2a.
	 * This holds for 0..127, where 2a fits in one channel.
	 */
	public static int[] gray007ToRgb24(int[] rgb18, int[] dst24) {
		int len = rgb18.length;
		if (dst24 == null) {
			dst24 = new int[len];
		}
		for (int i = 0; i < len; i++) {
			final int a = rgb18[i] & 255;
			int b = (a << 9) | (a << 17) | (a << 1);
			dst24[i] = b;
		}
		return dst24;
	}

	/**
	 * Converts the components of a color, as specified by the HSB model, to an equivalent set of values for the default RGB model. The <code>saturation</code> and <code>brightness</code> components
	 * should be floating-point values between zero and one (numbers in the range 0.0-1.0). The <code>hue</code> component can be any floating-point number. The floor of this number is subtracted
	 * from it to create a fraction between 0 and 1. This fractional number is then multiplied by 360 to produce the hue angle in the HSB color model.
	 * 
	 * @param hue
	 *            the hue component of the color
	 * @param saturation
	 *            the saturation of the color
	 * @param brightness
	 *            the brightness of the color
	 * @return the RGB value of the color with the indicated hue, saturation, and brightness.
	 */
	public static int HSBtoRGB(float hue, float saturation, float brightness) {
		// Saturation 0 short-cuts to gray. Otherwise h is the hue in sixths, (int)h picks the
		// sector, and each case assigns brightness, p, and the falling q or rising t to the
		// channels. Hue 0.5 gives h = 3 and f = 0, so with full saturation and brightness r = p =
		// 0, g = q = 255 and b = 255: cyan.
		int r = 0, g = 0, b = 0;
		if (saturation == 0) {
			r = g = b = (int) (brightness * 255f + 0.5f);
		} else {
			float h = (hue - (float) Math.floor(hue)) * 6f;
			float f = h - (float) Math.floor(h);
			float p = brightness * (1f - saturation);
			float q = brightness * (1f - saturation * f);
			float t = brightness * (1f - (saturation * (1f - f)));
			switch ((int) h) {

			case 0:
				r = (int) (brightness * 255f + 0.5f);
				g = (int) (t * 255f + 0.5f);
				b = (int) (p * 255f + 0.5f);
				break;
			case 1:
				r = (int) (q * 255f + 0.5f);
				g = (int) (brightness * 255f + 0.5f);
				b = (int) (p * 255f + 0.5f);
				break;
			case 2:
				r = (int) (p * 255f + 0.5f);
				g = (int) (brightness * 255f + 0.5f);
				b = (int) (t * 255f + 0.5f);
				break;
			case 3:
				r = (int) (p * 255f + 0.5f);
				g = (int) (q * 255f + 0.5f);
				b = (int) (brightness * 255f + 0.5f);
				break;
			case 4:
				r = (int) (t * 255f + 0.5f);
				g = (int) (p * 255f + 0.5f);
				b = (int) (brightness * 255f + 0.5f);
				break;
			case 5:
				r = (int) (brightness * 255f + 0.5f);
				g = (int) (p * 255f + 0.5f);
				b = (int) (q * 255f + 0.5f);
				break;
			}
		}
		// The result always carries 0xff in the top byte. Callers here extract channels with 8-bit
		// masks, so it has no effect on them.
		return 0xff000000 | (r << 16) | (g << 8) | (b << 0);
	}

	/**
	 * Converts the components of a color, as specified by the default RGB model, to an equivalent set of values for hue, saturation, and brightness that are the three components of the HSB model..
	 * <p>
	 * If the <code>hsbvals</code> argument is <code>null</code>, then a new array is allocated to return the result. Otherwise, the method returns the array <code>hsbvals</code>, with the values
	 * put into that array.
	 * 
	 * @param r
	 *            the red component of the color
	 * @param g
	 *            the green component of the color
	 * @param b
	 *            the blue component of the color
	 * @param hsbvals
	 *            the array used to return the three HSB values, or <code>null</code>
	 * @return an array of three elements containing the hue, saturation, and brightness (in that order), of the color with the indicated red, green, and blue components.
	 */
	public static float[] RGBtoHSB(int r, int g, int b, float[] hsbvals) {
		// The sector test checks red first, then green, so ties go to the earlier channel. Example
		// (255,0,255): cmax 255, cmin 0, saturation 1, and red wins, so hue = bluec - greenc = 0 -
		// 1 = -1, then /6 = -0.1667, then +1 = 0.8333 (300 degrees). Black and grays get
		// saturation 0 and hue 0.
		float hue, saturation, brightness;
		if (hsbvals == null) {
			hsbvals = new float[3];
		}
		int cmax = (r > g) ? r : g;
		if (b > cmax)
			cmax = b;
		int cmin = (r < g) ? r : g;
		if (b < cmin)
			cmin = b;

		brightness = ((float) cmax) / 255.0f;
		if (cmax != 0)
			saturation = ((float) (cmax - cmin)) / ((float) cmax);
		else
			saturation = 0;
		if (saturation == 0)
			hue = 0;
		else {
			float redc = ((float) (cmax - r)) / ((float) (cmax - cmin));
			float greenc = ((float) (cmax - g)) / ((float) (cmax - cmin));
			float bluec = ((float) (cmax - b)) / ((float) (cmax - cmin));
			if (r == cmax)
				hue = bluec - greenc;
			else if (g == cmax)
				hue = 2.0f + redc - bluec;
			else
				hue = 4.0f + greenc - redc;
			hue = hue / 6.0f;
			if (hue < 0)
				hue = hue + 1.0f;
		}
		hsbvals[0] = hue;
		hsbvals[1] = saturation;
		hsbvals[2] = brightness;
		return hsbvals;
	}

	/**
	 * The reference is given in raw L, a, b and rescaled by the same ranges as each sample. The
	 * distance is doubled, times 255, capped at 127 and then halved, so entries are 0..63, and any
	 * color at a rescaled distance of 0.249 or more stores 63. f = 1 leaves lightness at equal
	 * weight.
	 */
	private static byte[] labDistanceFilter(float v1, float v2, float v3) {
		byte[] bb = new byte[1 << 18];

		CIELab lab = new CIELab();
		float lmin = lab.getMinValue(0);
		float lmax = lab.getMaxValue(0);

		float amin = lab.getMinValue(1);
		float amax = lab.getMaxValue(1);

		float bmin = lab.getMinValue(2);
		float bmax = lab.getMaxValue(3);

		float l1 = v1;
		l1 = (l1 - lmin) / (lmax - lmin);
		float a1 = v2;
		a1 = (a1 - amin) / (amax - amin);
		float b1 = v3;
		b1 = (b1 - bmin) / (bmax - bmin);
		float f = 1.0f;

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			float[] rgbf = new float[3];
			rgbf[0] = ((rgb >> 16) & 255) / 255f;
			rgbf[1] = ((rgb >> 8) & 255) / 255f;
			rgbf[2] = (rgb & 255) / 255f;

			rgbf = CIELab.fromRGB(rgbf);
			float ll = (rgbf[0] - lmin) / (lmax - lmin);
			float aa = (rgbf[1] - amin) / (amax - amin);
			float bb2 = (rgbf[2] - bmin) / (bmax - bmin);

			ll = (l1 - ll) * f;
			aa = a1 - aa;
			bb2 = b1 - bb2;

			int v = (int) (Math.sqrt((ll * ll + aa * aa + bb2 * bb2)) * 2 * 255.);
			if (v > 127)
				v = 127;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Optionally inverts and hue-rotates each color, converts it with CIELab.fromRGB, and stores
	 * the b channel rescaled by its reported range, times 255, halved.
	 */
	private static byte[] labBFilter(float deltaH, boolean invert) {
		byte[] bb = new byte[1 << 18];

		CIELab lab = new CIELab();
		float bmin = lab.getMinValue(2);
		float bmax = lab.getMaxValue(2);

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			if (invert)
				rgb ^= 0xffffff;
			if (deltaH != 0)
				rgb = rotateRgb24Hue(deltaH, rgb);
			int v = 255;
			float r = ((rgb >> 16) & 255) / 255f;
			float g = ((rgb >> 8) & 255) / 255f;
			float b = (rgb & 255) / 255f;

			float[] lab2 = new float[3];
			lab2[0] = r;
			lab2[1] = g;
			lab2[2] = b;
			lab2 = CIELab.fromRGB(lab2);

			v = (int) ((lab2[2] - bmin) / (bmax - bmin) * 255);

			if (v > 255)
				v = 255;
			bb[i] = (byte) (v >> 1);
		}
		return bb;
	}

	/**
	 * Euclidean distance over the first three components of each array.
	 */
	static float distance(float[] v1, float[] v2) {
		float dx = v1[0] - v2[0];
		float dy = v1[1] - v2[1];
		float dz = v1[2] - v2[2];
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * Returns null if either list is empty. For each index, minRed and minBlue are the nearest
	 * distances to a bbRed and a bbBlue color, divided by sqrt(3). d = minRed/(minRed + minBlue)
	 * runs from 0 on a bbRed color to 1 on a bbBlue color. A second pass rescales d so the
	 * smallest value in the table becomes 0 and the largest 125.
	 */
	private static byte[] intVersusFilter(Vector<Integer> bbRed, Vector<Integer> bbBlue, float coef) {
		if (bbRed.size() == 0)
			return null;
		if (bbBlue.size() == 0)
			return null;

		float[] ftemp = new float[1 << 18];
		byte[] bbFilter = new byte[1 << 18];

		float fmin = Float.MAX_VALUE;
		float fmax = Float.MIN_VALUE;

		for (int i = 0; i < 1 << 18; i++) {
			// the 18-bit index itself holds 6 bits per channel
			int rgb = i;
			// Dividing the 6-bit value by 63 lets the top index reach exactly 1.0, so list colors
			// with 0xff or 0x00 channels can be matched exactly, which is not possible through
			// rgb18ToRgb24, whose channels stop at 252.
			float r = ((rgb >> 12) & 63) * 1 / 63.0f;
			float g = ((rgb >> 6) & 63) * 1 / 63.0f;
			float b = ((rgb >> 0) & 63) * 1 / 63.0f;
			// sqrt(3) is the diagonal of the unit cube, so starting the minima there guarantees
			// that the first list color replaces them.
			float zD = (float) Math.sqrt(3.0d);
			float f1;

			float minRed = zD;
			for (Integer col : bbRed) {
				int c = col;
				float dr = r - ((c >> 16) & 255) / 255.0f;
				float dg = g - ((c >> 8) & 255) / 255.0f;
				float db = b - (c & 255) / 255.0f;
				float z = (float) Math.sqrt(dr * dr + dg * dg + db * db);
				// Both points lie in the unit cube, so a distance above sqrt(3) means the bound
				// has failed. The message is printed and the loop continues.
				if (z > zD)
					System.out.println("Bug !!!");
				if (z < minRed)
					minRed = z;
			}
			minRed /= zD;

			float minBlue = zD;
			for (Integer col : bbBlue) {
				int c = col;
				float dr = r - ((c >> 16) & 255) / 255.0f;
				float dg = g - ((c >> 8) & 255) / 255.0f;
				float db = b - (c & 255) / 255.0f;
				float z = (float) Math.sqrt(dr * dr + dg * dg + db * db);
				if (z > zD)
					System.out.println("Bug !!!");
				if (z < minBlue)
					minBlue = z;
			}
			minBlue /= zD;

			f1 = minRed;
			float f2 = minBlue;

			float w2 = f2 + f1;
			float d = f1 / w2;

			// This first-pass value is overwritten by the rescale loop below, so the stored table
			// depends only on ftemp, fmin and fmax.
			int v = ((int) (240 * d)) / 2;
			bbFilter[i] = (byte) v;
			fmax = Math.max(d, fmax);
			fmin = Math.min(d, fmin);
			ftemp[i] = d;
		}
		// fmax becomes the span of d. Each entry is (d - fmin)/span*125: with fmin 0.2, fmax 0.8
		// and d 0.5 the entry is 0.5*125 = 62.5, stored as 62.
		fmax -= fmin;
		for (int i = 0; i < 1 << 18; i++) {
			bbFilter[i] = (byte) ((int) (((ftemp[i] - fmin)) / fmax * MAX_FILTER_VALUE));
		}

		return bbFilter;
	}

	/**
	 * Reference points are float triples in 0..1 RGB. The score is minRed, except that when
	 * minBlue is smaller it becomes 1 - minBlue, and it is then scaled by 255, capped and halved.
	 * minRed 0.2 with minBlue 0.5 stores 25. minRed 0.5 with minBlue 0.1 gives 0.9, 229, stored as
	 * 114.
	 */
	private static byte[] versusFilter(Vector<float[]> bbRed, Vector<float[]> bbBlue) {
		byte[] bbFilter = new byte[1 << 18];

		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			RGBtoLAB(rgb);

			int v = 255;
			float minRed = 1000 * 1000;
			float r = ((rgb >> 16) & 255) / 255.0f;
			float g = ((rgb >> 8) & 255) / 255.0f;
			float b = (rgb & 255) / 255.0f;
			float[] tmp = new float[] { r, g, b };
			float f1;

			for (int j = 0; j < bbRed.size(); j++) {
				float z = distance(tmp, bbRed.elementAt(j));
				if (z < minRed)
					minRed = z;
			}
			float minBlue = 1000 * 1000;
			for (int j = 0; j < bbBlue.size(); j++) {
				float z = distance(tmp, bbBlue.elementAt(j));
				if (z < minBlue)
					minBlue = z;
			}
			f1 = minRed;
			float f2 = minBlue;
			if (f2 < f1)
				f1 = 1 - f2;

			v = (int) (f1 * 255.0);

			if (v > 255)
				v = 255;
			bbFilter[i] = (byte) (v >> 1);
		}
		return bbFilter;
	}

	/**
	 * Tries every pair across the two lists and returns {smallest, largest}. rgbDistance converts
	 * both colors through RGBtoLAB, so this gives the same numbers as minMaxLabDistance. With an
	 * empty list the result stays {Float.MAX_VALUE, Float.MIN_VALUE}.
	 */
	static float[] minMaxRgbDistance(Vector<Integer> cc1, Vector<Integer> cc2) {
		float min = Float.MAX_VALUE;
		float max = Float.MIN_VALUE;
		for (int i = 0; i < cc1.size(); i++) {
			Integer col1 = cc1.elementAt(i);
			for (int j = 0; j < cc2.size(); j++) {
				Integer col2 = cc2.elementAt(j);
				float d = rgbDistance(col1, col2, 1f, 1f, 1f);
				if (d < min)
					min = d;
				if (d > max)
					max = d;
			}
		}
		float rv[] = new float[2];
		rv[0] = min;
		rv[1] = max;
		return rv;
	}

	/**
	 * Same pairwise search using labDistance. Each pair converts two colors through RGBtoLAB,
	 * which prints a line per conversion.
	 */
	static float[] minMaxLabDistance(Vector<Integer> cc1, Vector<Integer> cc2) {
		float min = Float.MAX_VALUE;
		float max = Float.MIN_VALUE;
		for (int i = 0; i < cc1.size(); i++) {
			Integer col1 = cc1.elementAt(i);
			for (int j = 0; j < cc2.size(); j++) {
				Integer col2 = cc2.elementAt(j);
				float d = labDistance(col1, col2, 1f, 1f, 1f);
				if (d < min)
					min = d;
				if (d > max)
					max = d;
			}
		}
		float rv[] = new float[2];
		rv[0] = min;
		rv[1] = max;
		return rv;
	}

	/**
	 * Same pairwise search using the HSB distance with unit weights, whose values run 0..1.
	 */
	static float[] minMaxHsbDistance(Vector<Integer> cc1, Vector<Integer> cc2) {
		float min = Float.MAX_VALUE;
		float max = Float.MIN_VALUE;
		for (int i = 0; i < cc1.size(); i++) {
			Integer col1 = cc1.elementAt(i);
			for (int j = 0; j < cc2.size(); j++) {
				Integer col2 = cc2.elementAt(j);
				float d = hsbDistance(col1, col2, 1f, 1f, 1f);
				if (d < min)
					min = d;
				if (d > max)
					max = d;
			}
		}
		float rv[] = new float[2];
		rv[0] = min;
		rv[1] = max;
		return rv;
	}

	/**
	 * Distance between the two colors in rescaled Lab, divided by sqrt(3).
	 */
	private static float labDistance(int rgb1, int rgb2, float r, float g, float b) {
		final float fsq3 = (float) Math.sqrt(3);

		float tmp[];

		tmp = RGBtoLAB(rgb1);
		float r1 = tmp[0];
		float g1 = tmp[1];
		float b1 = tmp[2];

		tmp = RGBtoLAB(rgb2);
		float r2 = tmp[0];
		float g2 = tmp[1];
		float b2 = tmp[2];

		r1 = (r1 - r2);
		g1 = (g1 - g2);
		b1 = (b1 - b2);
		return (float) Math.sqrt((r1 * r1 + g1 * g1 + b1 * b1)) / fsq3;
	}

	/**
	 * Float version of the wrapped hue gap, stored as 1 - gap: 1 for the same hue and 0 for the
	 * opposite one. With h1 = 0, cyan (hue 0.5, doubled to 1) scores 0.
	 */
	private static float[] fhueDistanceFilter(float h1) {
		float[] bb = new float[1 << 18];
		float[] hsb = new float[3];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			int r = (rgb >> 16) & 255;
			int g = (rgb >> 8) & 255;
			int b = rgb & 255;
			hsb = RGBtoHSB(r, g, b, hsb);
			float h2 = h1 / 180f;
			float d = hsb[0] * 2;
			float dh = d > h2 ? d - h2 : h2 - d;
			if (dh > 1f)
				dh = 2 - dh;
			dh = 1 - dh;
			bb[i] = dh;
		}
		return bb;
	}

	/**
	 * Prints the closest and farthest pair distances under three metrics. It then builds one float
	 * distance table per list color, all with HSB distance when its closest pair is farther apart
	 * than under rgbDistance, otherwise with RGB distance divided by sqrt(3). For each color it
	 * takes the nearest table of each list and maps the ratio to 0..127. Each list color costs a
	 * full 262144-entry float table.
	 */
	public static byte[] createSampledFilter(Vector<Integer> red, Vector<Integer> blue) {

		float[] rangeHsb = minMaxHsbDistance(red, blue);
		float[] rangeRgb = minMaxRgbDistance(red, blue);
		float[] rangeLab = minMaxLabDistance(red, blue);

		System.out.println("Hsb min: " + rangeHsb[0] + "  max: " + rangeHsb[1] + "  min/max: " + (rangeHsb[0] / rangeHsb[1]));
		System.out.println("Rgb min: " + rangeRgb[0] + "  max: " + rangeRgb[1] + "  min/max: " + (rangeRgb[0] / rangeRgb[1]));
		System.out.println("Lab min: " + rangeLab[0] + "  max: " + rangeLab[1] + "  min/max: " + (rangeLab[0] / rangeLab[1]));

		float[][] bb1 = new float[blue.size()][];
		for (int i = 0; i < blue.size(); i++) {
			// Tables for the blue list go into bb1, whose minimum the loop below names minRed, and
			// tables for the red list go into bb2.
			bb1[i] = rangeHsb[0] > rangeRgb[0] ? hsbDistanceFilter(blue.elementAt(i), 1, 1, 1) : rgbDistanceFilter(blue.elementAt(i), 1f, 1f, 1f);
		}

		float[][] bb2 = new float[red.size()][];
		for (int i = 0; i < red.size(); i++) {
			bb2[i] = rangeHsb[0] > rangeRgb[0] ? hsbDistanceFilter(red.elementAt(i), 1, 1, 1) : rgbDistanceFilter(red.elementAt(i), 1f, 1f, 1f);
		}

		byte[] filter = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			float minRed = 1000;
			for (int j = 0; j < bb1.length; j++) {
				float c = bb1[j][i];
				if (c < minRed)
					minRed = c;
			}
			float minBlue = 1000;
			for (int j = 0; j < bb2.length; j++) {
				float c = bb2[j][i];

				if (c < minBlue)
					minBlue = c;
			}
			// minBlue comes from the red list's tables, so a color equal to a red entry gives f =
			// 0 and stores 127, and a color equal to a blue entry gives f = 1 and stores 0. Equal
			// distances store 63.
			float f = minBlue / (minRed + minBlue);
			if (f > 1f)
				f = 1f;
			f = 127 - f * 127;
			filter[i] = (byte) f;
		}
		return filter;
	}

	/**
	 * The l1, a1 and b1 arguments are replaced by ref converted through CIELab.fromRGB and
	 * rescaled. Each entry is the raw float distance in rescaled Lab, with no scaling or capping.
	 */
	private static float[] xlabDistanceFilter(int ref, float l1, float a1, float b1) {
		float[] bb = new float[1 << 18];

		CIELab lab = new CIELab();
		float lmin = lab.getMinValue(0);
		float lmax = lab.getMaxValue(0);

		float amin = lab.getMinValue(1);
		float amax = lab.getMaxValue(1);

		float bmin = lab.getMinValue(2);
		float bmax = lab.getMaxValue(3);

		float f = 1.0f;

		float[] tt = new float[3];
		tt[0] = ((ref >> 16) & 255) / 255f;
		tt[1] = ((ref >> 8) & 255) / 255f;
		tt[2] = (ref & 255) / 255f;
		tt = CIELab.fromRGB(tt);
		l1 = tt[0] - lmin;
		l1 = l1 / (lmax - lmin);
		a1 = tt[1] - amin;
		a1 = a1 / (amax - amin);
		b1 = tt[2] - bmin;
		b1 = b1 / (bmax - bmin);

		float[] ttValues = { 0, 0, 0 };
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);

			ttValues[0] = ((rgb >> 16) & 255) / 255f;
			ttValues[1] = ((rgb >> 8) & 255) / 255f;
			ttValues[2] = (rgb & 255) / 255f;

			float[] rgbf = CIELab.fromRGB(ttValues);
			float ll = (rgbf[0] - lmin) / (lmax - lmin);
			float aa = (rgbf[1] - amin) / (amax - amin);
			float bb2 = (rgbf[2] - bmin) / (bmax - bmin);

			ll = (l1 - ll) * f;
			aa = a1 - aa;
			bb2 = b1 - bb2;

			bb[i] = (float) Math.sqrt(ll * ll + aa * aa + bb2 * bb2);
		}
		return bb;
	}

	/**
	 * Packed 0xRRGGBB to a new HSB array.
	 */
	static float[] RGBtoHSB(int rgb) {
		return RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
	}

	/**
	 * Packed 0xRRGGBB to a new array of three channels in 0..1.
	 */
	static float[] RGBtoRGB(int rgb) {
		final float[] tt = new float[3];
		tt[0] = ((rgb >> 16) & 255) / 255f;
		tt[1] = ((rgb >> 8) & 255) / 255f;
		tt[2] = (rgb & 255) / 255f;
		return tt;
	}

	/**
	 * Rescales each Lab channel by the ranges of the shared cie instance and prints the result on
	 * every call, so pairwise searches built on it print two lines per pair.
	 */
	static float[] RGBtoLAB(int rgb) {
		float lmin = cie.getMinValue(0);
		float lmax = cie.getMaxValue(0);

		float amin = cie.getMinValue(1);
		float amax = cie.getMaxValue(1);

		float bmin = cie.getMinValue(2);
		float bmax = cie.getMaxValue(3);

		float[] tt = RGBtoRGB(rgb);
		tt = CIELab.fromRGB(tt);
		float l = (tt[0] - lmin) / (lmax - lmin);
		float a = (tt[1] - amin) / (amax - amin);
		float b = (tt[2] - bmin) / (bmax - bmin);

		System.out.println("lab: " + l + " " + a + " " + b);

		float[] res = new float[3];
		res[0] = l;
		res[1] = a;
		res[2] = b;
		return res;
	}

	/**
	 * Hue is doubled into 0..2 and the gap wraps above 1, so red (0) against magenta (0.8333,
	 * doubled to 1.667) has a hue gap of 0.333. The weights scale each component, and the result
	 * is divided by sqrt(3). With equal saturation and brightness that pair gives 0.192.
	 */
	private static float hsbDistance(int rgb1, int rgb2, float h, float s, float b) {
		final float fsq3 = (float) Math.sqrt(3);

		float tmp[];

		tmp = RGBtoHSB(rgb1);
		float h1 = tmp[0];
		h1 *= 2;
		float s1 = tmp[1];
		float b1 = tmp[2];

		tmp = RGBtoHSB(rgb2);
		float h2 = tmp[0];
		h2 *= 2;
		float s2 = tmp[1];
		float b2 = tmp[2];

		float dh = Math.abs(h1 - h2);
		dh = dh > 1 ? 2 - dh : dh;
		float ds = s1 - s2;
		float db = b1 - b2;

		dh *= h;
		ds *= s;
		db *= b;

		float d = (float) Math.sqrt(dh * dh + ds * ds + db * db);
		d /= fsq3;
		return d;
	}

	/**
	 * Both colors go through RGBtoLAB, so the distance is measured in rescaled Lab and divided by
	 * sqrt(3), the same computation as labDistance.
	 */
	private static float rgbDistance(int rgb1, int rgb2, float r, float g, float b) {
		final float fsq3 = (float) Math.sqrt(3);

		float tmp[];

		tmp = RGBtoLAB(rgb1);
		float r1 = tmp[0];
		float g1 = tmp[1];
		float b1 = tmp[2];

		tmp = RGBtoLAB(rgb2);
		float r2 = tmp[0];
		float g2 = tmp[1];
		float b2 = tmp[2];

		r1 = r1 - r2;
		g1 = g1 - g2;
		b1 = b1 - b2;
		return (float) Math.sqrt((r1 * r1 + g1 * g1 + b1 * b1)) / fsq3;
	}

	/**
	 * (saturation - brightness)*5*255, clamped to 0..255. This table is not halved, so values
	 * above 127 read back negative as signed bytes unless masked with & 255. (128,0,0) gives
	 * 0.498*1275 = 635, clamped to 255. Grays give a negative value and store 0.
	 */
	private static byte[] brightMinusSatFilter() {
		byte[] bb = new byte[1 << 18];
		float[] hsb = new float[3];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			int r = (rgb >> 16) & 255;
			int g = (rgb >> 8) & 255;
			int b = rgb & 255;
			hsb = RGBtoHSB(r, g, b, hsb);
			float h = hsb[0];
			int v = (int) ((hsb[1] - hsb[2]) * 5 * 255.0);
			if (v > 255)
				v = 255;
			if (v < 0)
				v = 0;
			bb[i] = (byte) v;
		}
		return bb;
	}

	/**
	 * Returns raw float distances in HSB, up to sqrt(3). The reference's hue, saturation and
	 * brightness are copied into h2, s2 and v2 before the loop, which is what lets the same array
	 * white serve as RGBtoHSB's scratch inside it.
	 */
	private static float[] hsbDistanceFilter(int ref, float h1, float s1, float v1) {
		float[] bb = new float[1 << 18];
		float[] white = RGBtoHSB((ref >> 16) & 255, (ref >> 8) & 255, ref & 255, new float[3]);
		float h2 = white[0] * 2;
		float s2 = white[1];
		float v2 = white[2];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			float[] hsb = RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, white);
			float d = hsb[0] * 2;
			float dh = d > h2 ? d - h2 : h2 - d;
			if (dh > 1f)
				dh = 2 - dh;
			float ds = s2 - hsb[1];
			float dv = v2 - hsb[2];
			float mag = (float) Math.sqrt(dh * dh + ds * ds + dv * dv);
			bb[i] = mag;
		}
		return bb;
	}

	/**
	 * Red channel halved, so entries run 0..126 and green and blue are never read.
	 */
	public static byte[] redFilter() {
		byte[] bb = new byte[1 << 18];
		for (int i = 0; i < 1 << 18; i++) {
			int rgb = rgb18ToRgb24(i);
			rgb = (rgb >> 16) & 255;
			bb[i] = (byte) (rgb >> 1);
		}
		return bb;
	}

	/**
	 * Spreads the three 6-bit fields of an index into the top 6 bits of each 8-bit channel,
	 * leaving the low two bits 0. Index 0x3FFFF gives 0xFCFCFC, index 1 gives 0x000004, and index
	 * 0x1000 gives 0x040000.
	 */
	static int rgb18ToRgb24(int c18) {
		return (c18 << 2) & 0x0000fc | (c18 << 6) & 0x00fc0000 | (c18 << 4) & 0x00fc00;
	}

}
