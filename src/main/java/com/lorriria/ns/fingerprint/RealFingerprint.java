/*
 * Holds a width-by-height grid of packed 32-bit values in row-major order, one per pixel, with X
 * in the top byte and red, green and blue below it. The static getters each unpack one byte.
 * getXValues and getBlueValues build a byte array on their first call and return that same array
 * afterwards. The two constructors differ only in keeping a printing matrix or setting the legacy
 * flag.
 */
package com.lorriria.ns.fingerprint;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.source.PixelsSource;

import java.util.Arrays;

public class RealFingerprint extends PixelsSource implements Fingerprint {

	public interface ModuleChecker {
		/**
		 * @return <code>false</code> if this FP source must be discarded, <code>true</code> otherwise
		 */
		boolean isComparable(int group, int module);
	}

	/**
	 * Each cache is filled by its getter on the first call and never rebuilt, so later writes into
	 * xrgbValues do not show up in it.
	 */
	private byte[] xValuesCache = null;
	private byte[] blueValuesCache = null;

	private Metrics metrics = null;

	/**
	 * Raw original values
	 */
	private final int[] xrgbValues;
	private BinaryImage printingMatrix;
	private final boolean legacy;

	public RealFingerprint(int width, int height, int[] values, BinaryImage printingMatrix) {
		super(width, height);
		// The array is stored without a copy, and getXRGBValues returns this same array.
		this.xrgbValues = values;
		this.printingMatrix = printingMatrix;

		// multi case representation is not legacy
		legacy = false;
	}

	public RealFingerprint(int width, int height, int[] values, boolean legacy) {
		super(width, height);
		printingMatrix = null;
		this.xrgbValues = values;
		this.legacy = legacy;
	}

	@Override
	public int[] getXRGBValues() {
		return xrgbValues;
	}

	@Override
	public byte[] getXValues() {
		// Indexes match xrgbValues, so pixel (x, y) is at y * width + x. The byte cast turns X
		// values above 127 negative; for example, 200 becomes -56.
		if (xValuesCache == null) {
			xValuesCache = new byte[width * height];
			for (int i = 0; i < xrgbValues.length; i++) {
				xValuesCache[i] = (byte)getX(xrgbValues[i]);
			}
		}

		return xValuesCache;
	}

	@Override
	public byte[] getBlueValues() {
		if (blueValuesCache == null) {
			blueValuesCache = new byte[width * height];
			for (int i = 0; i < xrgbValues.length; i++) {
				blueValuesCache[i] = (byte)getBlue(xrgbValues[i]);
			}
		}

		return blueValuesCache;
	}

	@Override
	public boolean isLegacy() {
		return legacy;
	}

    /**
     * Returns a full xRGB int.
     */
    @Override
    public int getXRGBValue(int x, int y) {
        return xrgbValues[y * width + x];
    }

	/**
	 * Example: for 0x80FF4010, blue is 0x10 (16), green 0x40 (64), red 0xFF (255) and X 0x80
	 * (128). Masking with 0xFF after the shift drops the sign bits, so X is never negative.
	 */
	public static int getBlue(int value) {
		return value & 0xFF;
	}

	public static int getGreen(int value) {
		return (value >> 8) & 0xFF;
	}

	public static int getRed(int value) {
		return (value >> 16) & 0xFF;
	}

	@Deprecated
	public static int getX(int value) {
		return (value >> 24) & 0xFF;
	}

	@Override
	public Metrics getMetrics() {
		if (metrics == null) {
			metrics = new Metrics();
		}
		return metrics;
	}

	@Override
	public BinaryImage getPrintingMatrix() {
		return printingMatrix;
	}

    @Override
    public String toString() {
        // Example: a 3 x 2 grid backed by 5 values prints "3 x 2 = 6 (expected 5!)", adding the
        // real array length only when it differs from width * height.
        final int size = width * height;
        return new StringBuilder() //
                .append(getClass().getSimpleName()) //
                .append("(") //
                .append(legacy ? "LEGACY " : "") //
                .append("XRGB values[") //
                .append(width) //
                .append(" x ") //
                .append(height) //
                .append(" = ") //
                .append(size) //
                .append(xrgbValues.length != size ? (" (expected " + xrgbValues.length + "!)") : "") //
                .append("]: ") //
                .append(Arrays.toString(xrgbValues)) //
                .append(")") //
                .toString();
    }

}
