package com.lorriria.ns.image.transform;

import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.QuaternaryImage;
import com.lorriria.ns.image.helper.SymbologyImageHelper;
import com.lorriria.ns.image.source.MonochromePixelsSource;

/**
 * <p>
 * Splitter of symbol images in two binary images: one containing only the black pixels of each symbols modules and another one containing the white pixels of each symbols modules. On the two resulting images, all the non-black (respectively non-white) symbol module positions are left uncolored.
 * 
 */
public class CodeImageSplitter {
	
	/**
	 * Result of the split of a symbol image in two for light/dark modules.
	 */
	public static class Result {
		/**
		 * Size of a symbol module in the image before splitting.
		 */
		public final IntDimension moduleSize;
		/**
		 * Image containing pixels of the symbol image only where black symbol modules, and no colored pixel elsewhere.
		 */
		public final MonochromeImage blackExpandedSymbolImage;
		/**
		 * Image containing pixels of the symbol image only where white symbol modules, and no colored pixel elsewhere.
		 */
		public final MonochromeImage whiteExpandedSymbolImage;

		private Result(IntDimension moduleSize, MonochromeImage blackExpandedSymbolImage, MonochromeImage whiteExpandedSymbolImage) {
			this.moduleSize = moduleSize;
			this.blackExpandedSymbolImage = blackExpandedSymbolImage;
			this.whiteExpandedSymbolImage = whiteExpandedSymbolImage;
		}
	}
	
	private final BinaryImage binarySymbolMatrix;

	public CodeImageSplitter(BinaryImage binarySymbolMatrix) {
		if (binarySymbolMatrix == null) throw new NullPointerException("null symbol matrix");
		this.binarySymbolMatrix = binarySymbolMatrix;
	}

	public CodeImageSplitter(QuaternaryImage image) {
		// A null image passes null on so the other constructor throws the same
		// NullPointerException.
		this(image == null ? null : SymbologyImageHelper.asBinaryImage(image));
	}

	public BinaryImage getBinarySymbolMatrix() {
		return binarySymbolMatrix;
	}

	/**
	 * Copies each matrix module's pixel block into the black or white output, leaving the other
	 * output at 0xff there. Pixels beyond matrix size times module size stay 0xff in both outputs.
	 */
	public Result split(MonochromeImage image) {
		if (image == null) throw new NullPointerException("null expanded symbol image");
		
		// Module size is derived from the matrix and image dimensions; every module is filled with
		// exactly this many pixels.
		IntDimension moduleSize = SymbologyImageHelper.moduleSizeOf(binarySymbolMatrix, image);
		
		int matrixWidth = binarySymbolMatrix.getWidth();
		int matrixHeight = binarySymbolMatrix.getHeight();
		int width = image.getWidth();
		int height = image.getHeight();
		// Both outputs start fully at 0xff, so a position not written keeps that value.
		MonochromePixelsSource blackExpandedSymbolImage = new MonochromePixelsSource(width, height, (byte)0xff);
		MonochromePixelsSource whiteExpandedSymbolImage = new MonochromePixelsSource(width, height, (byte)0xff);
		byte[] blackExpandedSymbolPixels = blackExpandedSymbolImage.getPixels();
		byte[] whiteExpandedSymbolPixels = whiteExpandedSymbolImage.getPixels();
		
		for (int yMatrix = 0; yMatrix < matrixHeight; ++yMatrix) {
			for (int xMatrix = 0; xMatrix < matrixWidth; ++xMatrix) {
				// Each module goes to exactly one output, so every covered pixel is copied once in
				// total.
				if (binarySymbolMatrix.isBlack(xMatrix, yMatrix)) {
					for (int yModule = 0, y = yMatrix * moduleSize.getHeight(); yModule < moduleSize.getHeight(); ++yModule, ++y) {
						for (int xModule = 0, x = xMatrix * moduleSize.getWidth(); xModule < moduleSize.getWidth(); ++xModule, ++x) {
							// Indexing uses the image width as stride, so the module grid must fit
							// inside the image or the array index overflows.
							blackExpandedSymbolPixels[y * width + x] = (byte)(image.getValue(x, y) & 0xff);
						}
					}
				} else {
					for (int yModule = 0, y = yMatrix * moduleSize.getHeight(); yModule < moduleSize.getHeight(); ++yModule, ++y) {
						for (int xModule = 0, x = xMatrix * moduleSize.getWidth(); xModule < moduleSize.getWidth(); ++xModule, ++x) {
							whiteExpandedSymbolPixels[y * width + x] = (byte)(image.getValue(x, y) & 0xff);			 
						}
					}
				}
			}
		}
		return new Result(moduleSize, blackExpandedSymbolImage, whiteExpandedSymbolImage);
	}
}
