/*
 * Holds the string keys under which decoding diagnostics are stored with
 * DecodingReport.addDiagnostic and read back with getDiagnostic. Writers and readers must use
 * these same constants, because a misspelled key would just create a separate entry in the map.
 */
package com.lorriria.ns.reports;

/**
 * The keys of the values stored in DecodingReport's "diagnostic" map.
 * 
 * 
 */
public class QuarkDiagnosticKeysForDecodingReport {

	public static final String IMAGE_SUBSAMPLING = "subsampling";
	public static final String IMAGE_ROI_MAX_SIZE = "roiMax";
	public static final String RASTER_DIAGNOSTIC_KEY = "raster";
	public static final String READ_X_RASTER_DIAGNOSTIC_KEY = "xRaster";
	public static final String READ_Y_RASTER_DIAGNOSTIC_KEY = "yRaster";
	public static final String BAD_XY_RASTER_RATIO_DIAGNOSTIC_KEY = "badRasterRatio";
	public static final String NR_GOOD_ATOMS_DIAGNOSTIC_KEY = "nrGoodAtoms";
	public static final String NOT_READ_ATOM_NR_DIAGNOSTIC_KEY = "notReadAtomNr";
	public static final String BEST_NR_LOCATORS_DIAGNOSTIC_KEY = "bestNrLocators";
	public static final String BEST_ALIGNMENT_DIAGNOSTIC_KEY = "bestAlignment";
	public static final String PIXEL_X_MM_DIAGNOSTIC_KEY = "pixelXmm";
	public static final String ANGLE_DIAGNOSTIC_KEY = "angle";
}
