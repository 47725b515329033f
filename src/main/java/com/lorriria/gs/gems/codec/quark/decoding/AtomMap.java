package com.lorriria.gs.gems.codec.quark.decoding;

import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.IPoint;
import com.lorriria.gs.gems.codec.quark.common.QuarkCode;

import java.util.Arrays;

public class AtomMap {
	static final long SIGN = 0x80;

	static final long MIN_DECODING_DELTA = 1;

	public static final int MAX_FILTER_VALUE = 126;

	static final int BITS_PER_FILTER_VALUE = 7;
	
	public static final int FILTER_WORD_SIZE = BITS_PER_FILTER_VALUE + 1;

	private final QuarkCode quarkCode;

	private int mapWidth;
	private int mapHeight;
	private final int filterCount;
	private long[] allValues;
	private int[] xCount;
	private int[] yCount;
	private int[] locatorStat;

	public AtomMap(QuarkCode quarkCode, IDimension dimension, int filterCount) {
		this.quarkCode = quarkCode;
		this.mapWidth = dimension.width;
		this.mapHeight = dimension.height;
		this.filterCount = filterCount;
		allValues = new long[mapWidth * mapHeight];
		xCount = new int[mapWidth];
		yCount = new int[mapHeight];
		locatorStat = new int[mapWidth * mapHeight];
		clear(dimension);
	}

	/**
	 * returns the value of the atom at the specified position for the specified filter
	 */
	int getValueForFilter(int x, int y, int iFilter) {
		if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight)
			return -1;
		// Each filter takes a 9-bit slot in the packed long: 8 value bits plus a presence bit at
		// 0x100. For example, filter 2 starts at bit 18.
		int val = (int) ((allValues[y * mapWidth + x] >> (iFilter * (BITS_PER_FILTER_VALUE + 2))) & 0x1ff);
		// A cleared presence bit means no atom for this filter, so a stored value of 0 is still
		// told apart from an empty slot.
		if ((val & 0x100) == 0) {
			return -1;
		}

		return (val & 0xFF);
	}

	/**
	 * Returns the most frequent atom value around x,y over the active filters, packed with its position as
	 * (x << 32 | y << 16 | value), or -1 if no atom was found.
	 * 
	 * @param bilinearExp
	 *            size of the area to scan
	 * @param filterMask
	 *            bit mask of the filters to scan
	 * @param out
	 *            : number of atoms found per filter
	 */
	long getValueAt(int x, int y, FPoint bilinearExp, int filterMask, int[] out) {
		int bestCnt = -1;
		int[] testValue = new int[256];
		Arrays.fill(testValue, 0);
		int halfWidth = (int) (bilinearExp.x / 2);
		int halfHeight = (int) (bilinearExp.y / 2);

		// This default is never returned: when no atom is found, bestCnt stays at -1 and -1 is
		// returned.
		int bestValue = 0x55;
		long bestX = 0, bestY = 0;
		for (int deltaY = -halfHeight; deltaY <= halfHeight; deltaY++) {

			for (int deltaX = -halfWidth; deltaX <= halfWidth; deltaX++) {
				int newX = x + deltaX;
				int newY = y + deltaY;

				for (int iFilter = 0; iFilter < filterCount; iFilter++) {
					if (((1 << iFilter) & filterMask) != 0) {
						int value = getValueForFilter(newX, newY, iFilter);
						if (value >= 0) {
							testValue[value]++;
							out[iFilter]++;

							// Strict > means ties keep the first value to reach that count in scan
							// order.
							if (testValue[value] > bestCnt) {
								bestCnt = testValue[value];
								bestX = newX;
								bestY = newY;
								bestValue = value;
							}

						}
					}
				}
			}

		}
		if (bestCnt == -1) {
			return -1;
		}

		// The position is packed as x in bits 32 and up and y in bits 16-31, so y and the value
		// must each fit in 16 bits.
		return (bestX << 32) | (bestY << 16) | bestValue;
	}

	/**
	 * Returns the centroid of the atoms with the given value around the current module center, or (-1, -1) if none.
	 */
	FPoint adjustCenter(FPoint currentModuleCenter, FPoint moduleSize, int value, int filter) {
		int count = 0;
		float xSum = 0;
		float ySum = 0;
		// The search radius is the mean module size. For example, size 4x6 gives d=5, which is an
		// 11x11 window.
		int d = (int) ((moduleSize.x + moduleSize.y) / 2);
		int halfWidth = d;
		int halfHeight = d;
		int ox = (int) currentModuleCenter.x;
		int oy = (int) currentModuleCenter.y;

		for (int deltaY = -halfHeight; deltaY <= halfHeight; deltaY++) {

			for (int deltaX = -halfHeight; deltaX <= halfWidth; deltaX++) {
				int newX = ox + deltaX;
				int newY = oy + deltaY;
				int atomValue = getValueForFilter(newX, newY, filter);
				if (atomValue >= 0) {
					if (atomValue == value) {
						count++;
						xSum += newX;
						ySum += newY;
					}
				}
			}
		}
		if (count == 0) {
			return new FPoint(-1, -1);
		}
		// The result is the centroid of the matching atoms. The (-1,-1) result on no match must be
		// checked by callers.
		return new FPoint(xSum / count, ySum / count);
	}

	/**
	 * Attempts to record locator for x,y. Function called for every atom on the image. An adjustment is performed to count the
	 * number of atoms at the top-center row below the locator.
	 * 
	 * @param x
	 *            horizontal position on the AtomMap
	 * @param y
	 *            vertical position on the AtomMap
	 * @param quarkExp
	 *            size of 1 module in the AtomMap
	 */
	public void addLocatorStat(int x, int y, FPoint quarkExp) {

		int xf5 = (int) (Math.floor(quarkExp.x * this.quarkCode.getQuark().getModuleCount()));
		int yf5 = (int) (Math.floor(quarkExp.y * this.quarkCode.getQuark().getModuleCount()));
		int x0 = x - xf5;
		int y0 = y - yf5;

		int xm1 = x0 - 1;
		int y0MapWidth = y0 * mapWidth;// y0*mapWidth
		int ym1MapWidth = y0MapWidth - mapWidth;// (y0-1)*mapWidth
		int yMapWidth = y * mapWidth;
		int yPlusMapWidth = (y + yf5) * mapWidth;
		int yPlusOneMapWidth = (y + yf5 + 1) * mapWidth;

		// The strict > 0 bounds are needed because the rows and columns at y0-1 and x0-1 are also
		// written. The bottom check keeps row y+yf5+1 inside the map.
		if (y0 > 0 && x0 > 0 && y + yf5 + 1 < mapHeight) {
			locatorStat[y0MapWidth + x0]++;
			locatorStat[ym1MapWidth + x0]++;
			locatorStat[y0MapWidth + xm1]++;
			locatorStat[ym1MapWidth + xm1]++;
			locatorStat[yMapWidth + x0]++;
			locatorStat[yMapWidth + xm1]++;
			locatorStat[y0MapWidth + x]++;
			locatorStat[ym1MapWidth + x]++;
			// The central point gets +100 so that only cells hit as a centre, plus at least three
			// neighbour hits, reach the 103 threshold in getNrLocators.
			locatorStat[yMapWidth + x] += 100; // ajustement du point central très élevé

			locatorStat[yPlusMapWidth + x0]++;
			locatorStat[yPlusOneMapWidth + x0]++;
			locatorStat[yPlusMapWidth + xm1]++;
			locatorStat[yPlusOneMapWidth + xm1]++;
			locatorStat[yPlusMapWidth + x]++;
			locatorStat[yPlusOneMapWidth + x]++;
		}
	}

	public int getNrLocators() {
		int count = 0;
		for (int i = 0; i < locatorStat.length; i++) {
			// 103 equals a 100 centre bonus plus three neighbour increments. Neighbour hits alone
			// cannot reach it.
			if (locatorStat[i] >= 103) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Sets a nine-bit word for each atom position when the mask for the corresponding filter is set
	 * 
	 * @param xi
	 *            horizontal position on the AtomMap
	 * @param yi
	 *            vertical position on the AtomMap
	 * @param values
	 *            atom values, 8 bits per filter
	 * @param hasValues
	 *            bit is set or not depending on if the filter is active for this atom
	 */
	public void setAtomsAt(int xi, int yi, long values, long hasValues, FPoint quarkExp) {
		long ret = 0;
		for (int i = 0; i < filterCount; i++) {
			int offset = FILTER_WORD_SIZE * i;
			// Input words are 8 bits wide per filter, with the active flag at bit 7 (SIGN). Output
			// slots are 9 bits wide, so the two layouts use different offsets.
			if ((hasValues & (SIGN << offset)) != 0) { // if this filter is active
				xCount[xi]++;
				yCount[yi]++;
				long value = (values >> offset) & 0xFF;
				// The value is stored with the presence bit 0x100 set, which getValueForFilter
				// checks.
				ret |= (value | 0x100) << ((BITS_PER_FILTER_VALUE + 2) * i);
			}
		}
		try {
			allValues[yi * mapWidth + xi] = ret;

			if (ret != 0) {
				addLocatorStat(xi, yi, quarkExp);
			}
		} catch (Exception e) {
			System.out.println(xi + ", " + yi + "  " + mapWidth + "x" + mapHeight);
		}

	}

	public int getMaxHisto() {

		int max = Integer.MIN_VALUE;
		// Counts are summed over a three-wide window. The first and last index are only used as
		// neighbours.
		for (int i = 1; i < xCount.length - 1; i++) {
			int sx = xCount[i - 1] + xCount[i] + xCount[i + 1];
			if (sx > max) {
				max = sx;
			}
		}
		for (int i = 1; i < yCount.length - 1; i++) {
			int sx = yCount[i - 1] + yCount[i] + yCount[i + 1];
			if (sx > max) {
				max = sx;
			}
		}
		return max;
	}

	public void rotate90() {
		long[] newAllValues = new long[this.allValues.length];
		int newMapWidth = mapHeight;
		int newMapHeight = mapWidth;
		for (int y = 0; y < mapHeight; y++) {
			// The target column is mapHeight-1-y. Each step in x moves down one row of the new
			// map, whose width is mapHeight.
			int xx = mapHeight - 1 - y;
			for (int x = 0; x < mapWidth; x++) {
				newAllValues[xx] = allValues[y * mapWidth + x];
				xx += mapHeight;
			}

		}

		int[] newXCount = xCount;
		xCount = new int[yCount.length];
		for (int i = 0; i < xCount.length; i++) {
			// The new column histogram is the old row histogram reversed, matching the clockwise
			// move of pixels.
			xCount[i] = yCount[newMapWidth - 1 - i];
		}

		mapWidth = newMapWidth;
		mapHeight = newMapHeight;
		allValues = newAllValues;
		yCount = newXCount;

	}

	public void clear(IDimension dimension) {
		// Only the histograms and dimensions are resized here. allValues and locatorStat keep
		// their original length.
		if (dimension.width != xCount.length) {
			xCount = new int[dimension.width];
			mapWidth = dimension.width;
		}
		if (dimension.height != yCount.length) {
			yCount = new int[dimension.height];
			mapHeight = dimension.height;
		}

		Arrays.fill(allValues, 0);
		Arrays.fill(xCount, 0);
		Arrays.fill(yCount, 0);
		Arrays.fill(locatorStat, 0);

	}

	public IPoint[] bestPhase(FPoint quarkExp) {
		int ctmpa = 0;

		int xPhase = 0, yPhase = 0, cy1 = 0, cx2 = 0, cy2 = 0;

		float mul = this.quarkCode.getQuark().getModuleCount();
		int w = this.quarkCode.getCodeAtomWidth();
		int h = this.quarkCode.getCodeAtomHeight();
		int half = (int) (quarkExp.x / 2);
		float scaleX = quarkExp.x * mul;
		float scaleY = quarkExp.y * mul;
		// Each scan stops early enough to leave room for the projected span plus the half-window,
		// so that index v+j+k stays in range.
		int widthToScan = mapWidth - Math.round(scaleX * (w - 1)) - half;
		for (int j = half; j < widthToScan; j++) {
			int tmpv = 0;
			for (int i = 0; i < w; i++) {
				int v = Math.round(i * scaleX);
				int valueAtTmp = 0;
				for (int k = -half; k <= half; k++) {
					valueAtTmp += xCount[v + j + k];
				}
				tmpv += valueAtTmp;
			}
			if (tmpv > ctmpa) {
				ctmpa = tmpv;
				xPhase = j;
			}
		}

		int heightToScan = mapHeight - Math.round(scaleY * (h - 1)) - half;
		for (int j = half; j < heightToScan; j++) {
			int tmpv = 0;
			for (int i = 0; i < h; i++) {
				int v = Math.round(i * scaleY);
				int valueAtTmp = 0;
				for (int k = -half; k <= half; k++) {
					valueAtTmp += yCount[v + j + k];
				}
				tmpv += valueAtTmp;
			}
			if (tmpv > cy1) {
				cy1 = tmpv;
				yPhase = j;
			}
		}

		widthToScan = mapWidth - Math.round(scaleX * (h - 1)) - half;
		for (int j = half; j < widthToScan; j++) {
			int tmpv = 0;
			for (int i = 0; i < h; i++) {
				int v = Math.round(i * scaleX);
				int valueAtTmp = 0;
				for (int k = -half; k <= half; k++) {
					valueAtTmp += xCount[v + j + k];
				}
				tmpv += valueAtTmp;
			}
			if (tmpv > cx2) {
				cx2 = tmpv;
			}
		}

		heightToScan = mapHeight - Math.round(scaleY * (w - 1)) - half;
		for (int j = half; j < heightToScan; j++) {
			int tmpv = 0;
			for (int i = 0; i < w; i++) {
				int v = Math.round(i * scaleY);
				int valueAtTmp = 0;
				for (int k = -half; k <= half; k++) {
					valueAtTmp += yCount[v + j + k];
				}
				tmpv += valueAtTmp;
			}
			if (tmpv > cy2) {
				cy2 = tmpv;
			}
		}
		// If the vertical fit is weaker than the second horizontal fit, the x phase is marked with
		// -1.
		if (cy1 < cx2) {
			xPhase = -1;
		}
		return new IPoint[] { new IPoint(xPhase, yPhase), new IPoint(0, 0) };
	}
}
