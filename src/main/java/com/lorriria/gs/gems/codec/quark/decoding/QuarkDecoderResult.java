/*
 * Collects what a Quark decode produces for one source image and exposes it through the
 * MultiDecoderReport interface, on a fixed grid of 24 columns by 8 rows. Most members only store
 * and return values that the decoder sets. The one derived state comes from setLocators: given
 * exactly twelve locator points, it fits a perspective transform and fills both moduleCoordinates
 * and linearCoordinates. Those two getters therefore return null until a valid locator set has
 * been stored. Getters return the stored arrays and vectors themselves, so callers share them.
 */
package com.lorriria.gs.gems.codec.quark.decoding;

import com.google.zxing.common.PerspectiveTransform;
import com.lorriria.gs.gems.codec.MultiDecoderReport;
import com.lorriria.gs.gems.codec.Symbology;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.SourceImage;
import com.lorriria.gs.gems.codec.quark.decoding.air.Line;

import java.util.List;
import java.util.Vector;

public class QuarkDecoderResult extends MultiDecoderReport {

	private int											errorNumber;
	private Vector<FPoint>								locators;
	/**
	 * Package-private, like linearCoordinates, dots and icon, so same-package code can read or
	 * replace it without a setter. It is filled in row-major order, at index j*24+i for column i
	 * and row j.
	 */
	FPoint[]											moduleCoordinates;
	private float										averageModuleSize;
	float[]												linearCoordinates;
	private AtomMap										atomMap;
	Vector<Long>										dots;
	private int[]										dropMap;
	private float[]										dropMapAngles;
	private Line										codeLine;
	private DebugMap									debugMap;
	SourceImage											icon;
	private int											bestHisto;
	private int											bestNrLocators;
	private float										xRaster, yRaster;
	private int[]										usedFiltersInfo;
	/**
	 * Starts true and changes only through setRasterRatioValid.
	 */
	private boolean										rasterRatioValid	= true;

	public QuarkDecoderResult(SourceImage img) {
		super(img);
	}

	/**
	 * Get the module coordinates (a single array of 24*8 center points)
	 * 
	 * @return the 24*8 module center coordinates
	 */
	@Override
	public FPoint[] getModuleCoordinates() {
		return moduleCoordinates;
	}

	public float[] getLinearCoordinates() {
		return linearCoordinates;
	}

	@Override
	public Symbology getSymbology() {
		return Symbology.QUARK;
	}

	@Override
	public String getSymbologyVersion() {
		return "Quark 1";
	}

	/**
	 * Copies the list into a new Vector, then applies the same twelve-point check as the Vector
	 * overload.
	 */
	public void setLocators(List<FPoint> locs) {
		setLocators(new Vector<FPoint>(locs));
	}

	/**
	 * Set the locators (12 FPoint vector)
	 * 
	 * @param locs
	 *            the 12 FPoint vector
	 */
	public void setLocators(Vector<FPoint> locs) {
		// A null vector or any other count leaves the previous locators and coordinates untouched.
		if (locs != null && locs.size() == 12) {
			locators = locs;

			// Locators 0, 5, 6 and 11 are the four corners; the other eight are stored but do not
			// shape the grid.
			FPoint l1 = locs.elementAt(0), l2 = locs.elementAt(5), l3 = locs.elementAt(6), l4 = locs.elementAt(11);
			// Grid positions of those corners in module units, so the transform maps module space
			// onto the image.
			float x1 = 1.5f, x2 = 21.5f, y1 = 1.5f, y2 = 5.5f;

			// l1=(x1,y1), l2=(x2,y1), l4=(x2,y2), l3=(x1,y2)
			PerspectiveTransform pt = PerspectiveTransform.quadrilateralToQuadrilateral(x1, y1, x2, y1, x2, y2, x1, y2, l1.x, l1.y, l2.x, l2.y, l4.x, l4.y, l3.x, l3.y);

			// Interleaved x,y pairs of integer grid positions, which transformPoints converts in
			// place into image coordinates. For example, column 3, row 2 sits at (2*24+3)*2 = 102
			// and ends up as moduleCoordinates[51].
			float[] rast = new float[24 * 8 * 2];
			for (int j = 0; j < 8; j++) {
				for (int i = 0; i < 24; i++) {
					int addr = (j * 24 + i) * 2;
					rast[addr] = i + 0;
					rast[addr + 1] = j + 0;
				}
			}
			pt.transformPoints(rast);

			moduleCoordinates = new FPoint[24 * 8];
			linearCoordinates = new float[24 * 8 * 2];
			for (int i = 0; i < moduleCoordinates.length; i++) {
				moduleCoordinates[i] = new FPoint(rast[i * 2], rast[i * 2 + 1]);

				// The same values as moduleCoordinates, flattened into x,y pairs.
				linearCoordinates[i * 2] = rast[i * 2];
				linearCoordinates[i * 2 + 1] = rast[i * 2 + 1];
			}
		}
	}

	@Override
	public Vector<FPoint> getLocators() {
		return locators;
	}

	public void setAverageModuleSize(float saverageModuleSize) {
		averageModuleSize = saverageModuleSize;
	}

	@Override
	public float getAverageModuleSize() {
		return averageModuleSize;
	}

	public void setAtomMap(AtomMap am) {
		atomMap = am;
	}

	public AtomMap getAtomMap() {
		return atomMap;
	}

	public Vector<Long> getDots() {
		return dots;
	}

	public void setDots(Vector<Long> dots) {
		this.dots = dots;
	}

	public int[] getDropMap() {
		return dropMap;
	}

	public void setDropMap(int[] dropMap) {
		this.dropMap = dropMap;
	}

	public float[] getDropMapAngles() {
		return dropMapAngles;
	}

	public void setDropMapAngles(float[] dropMapAngles) {
		this.dropMapAngles = dropMapAngles;
	}

	public void setCodeLine(Line codeLine) {
		this.codeLine = codeLine;
	}

	public Line getCodeLine() {
		return codeLine;
	}

	public void setDebugMap(DebugMap debugMap) {
		this.debugMap = debugMap;
	}

	public DebugMap getDebugMap() {
		return debugMap;
	}

	public void setIcon(SourceImage icon) {
		this.icon = icon;
	}

	public SourceImage getIcon() {
		return icon;
	}

	public void setBestHisto(int histo) {
		bestHisto = histo;
	}

	public int getBestHisto() {
		return bestHisto;
	}

	public void setBestNrLocators(int nrloc) {
		bestNrLocators = nrloc;
	}

	public int getBestNrLocators() {
		return bestNrLocators;
	}

	public void setErrorNumber(int en) {
		errorNumber = en;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public void setRasters(float xr, float yr) {
		xRaster = xr;
		yRaster = yr;
	}

	public float getXRaster() {
		return xRaster;
	}

	public float getYRaster() {
		return yRaster;
	}

	public void setUsedFiltersInfo(int[] usedFiltersInfo) {
		this.usedFiltersInfo = usedFiltersInfo;
	}

	public int[] getUsedFiltersInfo() {
		return usedFiltersInfo;
	}

	public boolean isRasterRatioValid() {
		return rasterRatioValid;
	}

	public void setRasterRatioValid(boolean rasterRatioValid) {
		this.rasterRatioValid = rasterRatioValid;
	}

	/**
	 * Matches the 24 by 8 grid built in setLocators.
	 */
	@Override
	public int getCodeColumns() {
		return 24;
	}

	@Override
	public int getCodeRows() {
		return 8;
	}
}
