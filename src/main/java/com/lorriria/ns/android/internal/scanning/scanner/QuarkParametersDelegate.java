/*
 * Shared singleton state for Quark scanning: a substrate plus code size and aspect ratios, set by
 * NSScannerConfig through setQuarkSubstrate and setQuarkDecodingConfig. Its getters derive ROIs,
 * visor sizes and pixel density from the image's smallest dimension, according to the current
 * substrate. The cap substrate measures against a cap that spans 0.8 of that dimension. The clear
 * surface substrate uses the code-width proportion computed from the decoding config.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import com.lorriria.ns.android.api.scanning.QuarkSubstrate;
import com.lorriria.ns.geometry.GeometryHelpers;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.validation.DecodingConfig;
import com.lorriria.ns.validation.QuarkDecodingConfig;
import com.lorriria.ssavp.logger.Logger;

/**
 * Common parameters and ROI computations for Quark mode.
 */
public enum QuarkParametersDelegate {
	INSTANCE;

	public static final float WANTED_MIN_FIELD_OF_VIEW_SIZE_ON_SMALLEST_DIM_IN_MM = 33.75f;

	// the ROI is slightly bigger than the code
	private static final float CODE_SIZE_FACTOR_ROI_ON_CLEAR_SURFACE = 1.2f;
	private static final float BARE_CODE_FRAME_MAGNIFYING_FACTOR = 1.2f;
	private static final float QUARK_CAP_PROPORTION_OF_IMAGE_SMALLEST_DIM = .8f;
	public static final float SMALL_CAP_DIAMETER_IN_MM = 27;
	private float codePhysicalMaxWidthInMm = 14.4f;
	private float quarkCodeAspectRatio = 0.5f;
	/**
	 * Stays 0 until setQuarkDecodingConfig runs, so clear-surface sizes and densities are 0 before
	 * then.
	 */
	private float quarkCodeWidthInProportionOfImageSmallestDim;
	private QuarkSubstrate quarkSubstrate = QuarkSubstrate.QUARK_ON_SMALL_CAP;

	/**
	 * For a smallest dimension of 1080, the cap spans 864 px, and 864 / 27 gives 32 px per mm.
	 */
	private Float getPixelsPerMillimeterByReferenceToCap(int smallestDimension) {
		return getCapAreaDiameterInImage(smallestDimension) / SMALL_CAP_DIAMETER_IN_MM;
	}

	/**
	 * Divides by the maximum code width, not by the average width used to size the code area.
	 */
	private Float getPixelsPerMillimeterByReferenceToClearSurface(int smallestDimension) {
		return (float) getQuarkOnClearSurfaceCodeAreaSizeInImage(smallestDimension) / codePhysicalMaxWidthInMm;
	}

	private int getQuarkOnClearSurfaceCodeAreaSizeInImage(int smallestImageSize) {
		return (int) ((float) smallestImageSize * quarkCodeWidthInProportionOfImageSmallestDim);
	}

	/**
	 * The ROI height is 1.2 times the code area size, and its width is that height times the
	 * aspect ratio. For example, a code area of 384 px with ratio 0.5 gives 230x461.
	 */
	private IntRectangle getSymbolRoiForClearSurface(int imageWidth, int imageHeight, int minimalDimension) {
		float roiSize = BARE_CODE_FRAME_MAGNIFYING_FACTOR * (float) getQuarkOnClearSurfaceCodeAreaSizeInImage(minimalDimension);
		return GeometryHelpers.getCenteredRoiWithGivenWidthAndHeight(
				imageWidth, imageHeight,
				Math.round(quarkCodeAspectRatio * roiSize), Math.round(roiSize));
	}

	/**
	 * Returns null for any substrate other than the two Quark ones, so callers must handle null.
	 */
	public Float getImagePixelsPerMillimeters(int smallestDimension) {
		switch (quarkSubstrate) {
			case QUARK_ON_SMALL_CAP:
				return getPixelsPerMillimeterByReferenceToCap(smallestDimension);
			case QUARK_ON_CLEAR_SURFACE:
				return getPixelsPerMillimeterByReferenceToClearSurface(smallestDimension);
			default:
				return null;
		}
	}

	public QuarkSubstrate getQuarkSubstrate() {
		return quarkSubstrate;
	}

	/**
	 * Any other substrate yields an empty rectangle at the origin.
	 */
	public IntRectangle getSymbolRoi(DecodingConfig decodingConfig, int width, int height, int minimalDimension) {
		switch (quarkSubstrate) {
			case QUARK_ON_SMALL_CAP:
				return getSymbolRoiForCap(width, height, minimalDimension);
			case QUARK_ON_CLEAR_SURFACE:
				return getSymbolRoiForClearSurface(width, height, minimalDimension);
			default:
				return new IntRectangle(0, 0, 0, 0);
		}
	}

	/**
	 * Returns the smallest squared Roi centered on the image containing the whole cap.<br/>
	 */
	protected IntRectangle getSymbolRoiForCap(int imageWidth, int imageHeight, int minimalDimension) {
		int roiSize = getCapAreaDiameterInImage(minimalDimension);
		return GeometryHelpers.getSquareCenteredRoiWithGivenWidth(imageWidth, imageHeight, roiSize);
	}

	/**
	 * Only the clear surface substrate gives a non-square visor; the height there is width times
	 * the code aspect ratio.
	 */
	public int getVisorHeightForWidth(int width) {
		switch (quarkSubstrate) {
			case QUARK_ON_CLEAR_SURFACE:
				return Math.round(width * quarkCodeAspectRatio);
			default:
				return width;
		}
	}

	public int getVisorSquareSizeInImage(int minimalDimension) {
		switch (quarkSubstrate) {
			case QUARK_ON_SMALL_CAP:
				return getCapAreaDiameterInImage(minimalDimension);
			case QUARK_ON_CLEAR_SURFACE:
				return getQuarkOnClearSurfaceCodeAreaSizeInImage(minimalDimension);
			default:
				Logger.w("QuarkParametersDelegate", "getVisorSquareSizeInImage for NOT_QUARK, returning 0");
				return 0;
		}
	}

	/**
	 * The ROI is related to symbol for some mode of Quark:<br/>
	 * -> false if the code is on a cap<br/>
	 * -> true if the code is on a clear surface<br/>
	 */
	public Boolean isRoiAlignedWithSymbol() {
		switch (quarkSubstrate) {
			case QUARK_ON_CLEAR_SURFACE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Example: with an average code width of 10 mm, the proportion is 0.8 * 1.2 * 10 / 27 ≈ 0.356,
	 * so a 1080 px side gives a 384 px code area.
	 */
	public void setQuarkDecodingConfig(QuarkDecodingConfig quarkConfig) {
		codePhysicalMaxWidthInMm = quarkConfig.getQuarkDefinition().getMaxCodeWidthInMm();

		float codeWidthInMm = quarkConfig.getQuarkDefinition().getAverageCodeWidthInMm();

		// ROI proportion of image size, times surface ROI proportion, times code proportion in ROI
		quarkCodeWidthInProportionOfImageSmallestDim =
				QUARK_CAP_PROPORTION_OF_IMAGE_SMALLEST_DIM * CODE_SIZE_FACTOR_ROI_ON_CLEAR_SURFACE
						* codeWidthInMm / SMALL_CAP_DIAMETER_IN_MM;
		quarkCodeAspectRatio = quarkConfig.getQuarkDefinition().getAverageCodeHeightInMm() / codeWidthInMm;
	}

	public void setQuarkSubstrate(QuarkSubstrate quarkSubstrate) {
		this.quarkSubstrate = quarkSubstrate;
	}

	/**
	 * The usual result is 0.8*min(w,h)
	 */
	private int getCapAreaDiameterInImage(int minimalDimension) {
		// The cast truncates, so 0.8 * 1079 = 863.2 becomes 863.
		return (int) (QUARK_CAP_PROPORTION_OF_IMAGE_SMALLEST_DIM * (float) minimalDimension);
	}
}
