/*
 * Static helpers that relate a code matrix, with one pixel per module, to its enlarged pixel
 * rendering. Two checks derive or confirm the module size and require the image to be an exact
 * whole multiple of it. A third turns a four-state matrix into a black-and-white one.
 */
package com.lorriria.ns.image.helper;

import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.QuaternaryImage;
import com.lorriria.ns.image.source.BinaryPixelsSource;

public class SymbologyImageHelper {

    private SymbologyImageHelper() {
	super();
    }

    /**
     * Module size is the image size divided by the matrix size on each axis. E.g. a 21 x 21 matrix
     * over a 105 x 105 image gives 5 x 5, while a 106-wide image gives 5 and fails the exactness
     * check, which suggests 105 instead.
     */
    public static final IntDimension moduleSizeOf(BinaryImage codeMatrix, MonochromeImage expanded) {
	final int matrixWidth = codeMatrix.getWidth();
	final int matrixHeight = codeMatrix.getHeight();

	final int expandedWidth = expanded.getWidth();
	final int expandedHeight = expanded.getHeight();
	if (expandedWidth < matrixWidth || expandedHeight < matrixHeight) {

	    throw new IllegalArgumentException("expanded code size: " + expandedWidth + " x " + expandedHeight
		    + " is smaller than code matrix size: " + matrixWidth + " x " + matrixHeight);
	}

	final int mw = expandedWidth / matrixWidth;
	final int mh = expandedHeight / matrixHeight;

	if (expandedWidth != (mw * matrixWidth) || expandedHeight != (mh * matrixHeight)) {
	    throw new IllegalArgumentException("expanded code size: " + expandedWidth + " x " + expandedHeight
		    + "is not a multiple of code matrix size: " + matrixWidth + " x " + matrixHeight
		    + ", expected e.g.: " + (mw * matrixWidth) + " x " + (mh * matrixHeight));
	}
	return new IntDimension(mw, mh);
    }

    /**
     * Confirms that the given module size tiles the image with no remainder and returns the same
     * object. E.g. 4 x 4 over 84 x 80 passes as 21 x 20 modules, while an 85-wide image leaves a
     * remainder of 1 and throws.
     */
    public static final IntDimension moduleSizeOf(IntDimension moduleSize, MonochromeImage expanded) {
	if (moduleSize == null) {
	    throw new NullPointerException("null module size");
	}
	if (moduleSize.getWidth() < 1 || moduleSize.getHeight() < 1) {
	    throw new IllegalArgumentException("invalid module size: " + moduleSize.getWidth() + " x "
		    + moduleSize.getHeight() + ", expected >= 1 x 1");
	}

	final int expandedWidth = expanded.getWidth();
	final int expandedHeight = expanded.getHeight();
	if (expandedWidth < moduleSize.getWidth() || expandedHeight < moduleSize.getHeight()) {

	    throw new IllegalArgumentException("expanded code size: " + expandedWidth + " x " + expandedHeight
		    + " is smaller than module size: " + moduleSize.getWidth() + " x " + moduleSize.getHeight());
	}

	final int w = expandedWidth / moduleSize.getWidth();
	final int h = expandedHeight / moduleSize.getHeight();

	if (expandedWidth != (moduleSize.getWidth() * w) || expandedHeight != (moduleSize.getHeight() * h)) {
	    throw new IllegalArgumentException("expanded code size: " + expandedWidth + " x " + expandedHeight
		    + "is not a multiple of module size: " + moduleSize.getWidth() + " x " + moduleSize.getHeight()
		    + ", expected e.g.: " + (moduleSize.getWidth() * w) + " x " + (moduleSize.getHeight() * h));
	}
	return moduleSize;
    }

    public static final BinaryImage asBinaryImage(final QuaternaryImage quaternary) {

	if (quaternary == null) {
	    throw new NullPointerException("null quaternary code matrix");
	}
	final int width = quaternary.getWidth();
	final int height = quaternary.getHeight();

	// Starts all white, so only modules that are black or black-modulated need a write, and every
	// other quaternary state stays white.
	BinaryPixelsSource whiteBinaryImage = BinaryPixelsSource.newWhiteInstance(width, height);

	for (int y = 0; y < height; y++) {
	    for (int x = 0; x < width; x++) {
		if (quaternary.isBlack(x, y) || quaternary.isBlackModulated(x, y)) {
		    whiteBinaryImage.setBlack(x, y);
		}
	    }
	}
	return whiteBinaryImage;
    }
}
