/*
 * Records decoded atoms on a width-by-height grid. Each cell packs 56 value bits below one flag
 * bit per filter, and per-column and per-row hit counts feed bestPhase. Atoms come in through
 * setAtomsAt or setSingleAtomAt, and rotate90 and rotate270 turn the grid and both count arrays
 * together, so a later phase search sees the turned layout. bestPhase slides a comb of
 * module-spaced windows over the counts to pick the strongest column and row offsets.
 */
package com.lorriria.gs.gems.codec.quark.decoding;

import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.IPoint;
import com.lorriria.gs.gems.codec.quark.common.QuarkCode;

import java.util.Arrays;
import java.util.Vector;

public class DebugMap {
	private QuarkCode quarkCode;

	private int width;
	private int height;
	/**
	 * A cell's index is y * width + x; bits 0 to 55 hold the value and bit 56 + i marks filter i.
	 */
	public long[] values;
	/**
	 * Number of atoms set in each column, summed by bestPhase; yCount does the same per row.
	 */
	public int[] xCount;
	public int[] yCount;
	public int valuesCount = 0;

	int count = 0;
	int xSum = 0;
	int ySum = 1;
	/**
	 * Filled only by filter-1 atoms from the four-argument setSingleAtomAt, each packed as x << 32
	 * | y << 16 | value.
	 */
	Vector<Long> atoms = new Vector<Long>();

	public DebugMap(QuarkCode quarkCode, int width, int height) {
		this.quarkCode = quarkCode;
		this.width = width;
		this.height = height;
		values = new long[width * height];
		xCount = new int[width];
		yCount = new int[height];
		clear(width, height);
	}

	public DebugMap(QuarkCode quarkCode, IDimension dim) {
		this(quarkCode, dim.width, dim.height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public final long[] getValues() {
		return values;
	}

	/**
	 * Set a single atom for a specified filter at a specified index of the value array. The bit of the filter is set
	 * together with the value.
	 */
	public void setSingleAtomAt(int i, int value, int iFilter) {
		if (i >= 0 && i < values.length) {
			// Shift binds tighter than |, so this ORs the filter flag and the raw value into the
			// cell; this index form leaves the histograms and sums untouched.
			values[i] |= 1L << (56 + iFilter) | value;
		}
	}

	public void setSingleAtomAt(int xi, int yi, int value, int iFilter) {
		if (xi >= 0 && xi < width && yi >= 0 && yi < height) {
			values[yi * width + xi] |= 1L << (56 + iFilter) | value;
			xCount[xi]++;
			yCount[yi]++;
			count++;
			xSum += xi;
			ySum += yi;
			if (iFilter == 1) {
				atoms.add((((((long) xi) << 16) | yi) << 16) | value);
			}
		}
	}

	public int[] getXY() {
		// Integer mean of the positions recorded by the four-argument setSingleAtomAt; count is
		// the divisor, so at least one such call must come first.
		return new int[] { xSum / count, ySum / count };
	}

	/**
	 * Set the atom values at a specified position, with one bit per active filter above the 56 value bits
	 */
	public void setAtomsAt(int xi, int yi, long values, long hasValues) {
		long ret = values & 0x00ffffffffffffffL;
		// Bit 7 of input byte i marks filter i; for example, hasValues 0x8000 sets bit 57.
		for (int i = 0; i < 7; i++) {
			if ((hasValues & (0x80L << (i * 8))) != 0) {
				ret |= 1L << (56 + i);
			}
		}
		try {
			xCount[xi]++;
			yCount[yi]++;
			this.values[yi * width + xi] = ret;
			valuesCount++;
		} catch (Exception e) {
			System.out.println(xi + ", " + yi + "  " + width + "x" + height);
		}

	}

	public void rotate90() {
		long[] newValues = new long[this.values.length];
		int newWidth = height;
		int newHeight = width;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Cell (x, y) moves to (height-1-y, x) in the new grid; in a 3x2 map, cell (0,0)
				// lands at new index 1, that is (1,0).
				newValues[x * height + (height - 1 - y)] = values[y * width + x];
			}
		}

		int[] newXcount = xCount;
		xCount = new int[yCount.length];
		for (int i = 0; i < xCount.length; i++) {
			// New column i was old row height-1-i, and the new rows are the old columns, so the
			// old xCount becomes yCount unchanged.
			xCount[i] = yCount[newWidth - 1 - i];
		}

		width = newWidth;
		height = newHeight;
		values = newValues;
		yCount = newXcount;
	}

	public void rotate270() {

		long[] newValues = new long[this.values.length];
		int newWidth = height;
		int newHeight = width;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Cell (x, y) moves to (y, width-1-x): new rows are the old columns reversed and
				// new columns are the old rows.
				newValues[y + newWidth * (width - 1 - x)] = values[y * width + x];
			}
		}

		int[] newXcount = yCount;
		yCount = new int[xCount.length];
		for (int i = 0; i < yCount.length; i++) {
			yCount[i] = xCount[newHeight - 1 - i];
		}

		width = newWidth;
		height = newHeight;
		values = newValues;
		xCount = newXcount;

	}

	/**
	 * A histogram is reallocated only when its size changes, updating the matching dimension;
	 * values is neither resized nor zeroed here.
	 */
	public void clear(int width, int height) {
		if (width != xCount.length) {
			xCount = new int[width];
			this.width = width;
		}
		Arrays.fill(xCount, 0);
		if (height != yCount.length) {
			yCount = new int[height];
			this.height = height;
		}
		Arrays.fill(yCount, 0);
		valuesCount = 0;
	}

	public IPoint[] bestPhase(FPoint quarkExp) {
		int ctmpa = 0;

		int xPhase = 0, yPhase = 0, cy1 = 0, cx2 = 0, cy2 = 0;
		int p;

		int alignFactor = this.quarkCode.getQuark().getModuleCount();
		int w = this.quarkCode.getCodeAtomWidth();
		int h = this.quarkCode.getCodeAtomHeight();

		p = (int) (quarkExp.x / 2);
		float px = quarkExp.x * alignFactor;
		float py = quarkExp.y * alignFactor;

		// The window start j begins at p so that j+k never drops below 0, and stops where the last
		// sample's window still ends at width-1. Example: quarkExp.x=4, module count 3, w=5 gives
		// p=2 and px=12, with samples at j, j+12 up to j+48, each summing columns within ±2.
		int listWidth = width - Math.round(px * (w - 1)) - p;
		for (int j = p; j < listWidth; j++) {
			int tmpv = 0;
			for (int i = 0; i < w; i++) {
				int v = Math.round(i * px);
				int valueAtTmp = 0;
				for (int k = -p; k <= p; k++) {
					valueAtTmp += xCount[v + j + k];
				}
				tmpv += valueAtTmp;
			}
			// Strict > keeps the earliest offset on ties; if every sum is zero, the phase stays 0.
			if (tmpv > ctmpa) {
				ctmpa = tmpv;
				xPhase = j;
			}
		}

		int listHeight = height - Math.round(py * (h - 1)) - p;
		for (int j = p; j < listHeight; j++) {
			int tmpv = 0;
			for (int i = 0; i < h; i++) {
				int v = Math.round(i * py);
				int valueAtTmp = 0;
				for (int k = -p; k <= p; k++) {
					valueAtTmp += yCount[v + j + k];
				}
				tmpv += valueAtTmp;
			}
			if (tmpv > cy1) {
				cy1 = tmpv;
				yPhase = j;
			}
		}

		// Columns are rescored with h samples, as if the code were turned, to compare against the
		// row score.
		listWidth = width - Math.round(px * (h - 1)) - p;
		for (int j = p; j < listWidth; j++) {
			int tmpv = 0;
			for (int i = 0; i < h; i++) {
				int v = Math.round(i * px);
				int valueAtTmp = 0;
				for (int k = -p; k <= p; k++) {
					valueAtTmp += xCount[v + j + k];
				}
				tmpv += valueAtTmp;
			}
			if (tmpv > cx2) {
				cx2 = tmpv;
			}
		}

		listHeight = height - Math.round(py * (w - 1)) - p;
		for (int j = p; j < listHeight; j++) {
			int tmpv = 0;
			for (int i = 0; i < w; i++) {
				int v = Math.round(i * py);
				int valueAtTmp = 0;
				for (int k = -p; k <= p; k++) {
					valueAtTmp += yCount[v + j + k];
				}
				tmpv += valueAtTmp;
			}
			if (tmpv > cy2) {
				cy2 = tmpv;
			}
		}
		// When the turned column score beats the row score, xPhase is set to -1; the second
		// returned point is always (0, 0).
		if (cy1 < cx2) {
			xPhase = -1;
		}
		return new IPoint[] { new IPoint(xPhase, yPhase), new IPoint(0, 0) };
	}
}
