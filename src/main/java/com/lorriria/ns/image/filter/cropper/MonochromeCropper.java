package com.lorriria.ns.image.filter.cropper;

import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.MonochromeImage;

import java.util.Arrays;

/** A MonochromeCropper builds a monochrome image from a portion of a source Monochrome (Image) using the given coordinates and size as area. */
public class MonochromeCropper extends Cropper implements MonochromeImage {
	
	private byte[] valuesCache = null;
	private byte defaultValue = (byte)255;
	
	/** Instantiates a CroppedMonochrome to crop a centered area whose sides are cropSizeRatio times the source dimensions */
	private MonochromeCropper(float cropSizeRatio) { super(cropSizeRatio); }
	/** Instantiates a CroppedMonochrome to crop the inner part of the source where x = left, y = top, w = width and h = height specify a rectangle within a rectangle of dimensions 1.0 x 1.0 */
	private MonochromeCropper(float x, float y, float w, float h) { super(x, y, w, h); }
	/** Instantiates a CroppedMonochrome to crop the inner part of the source specified in physical size with the given pixel size */
	private MonochromeCropper(float x, float y, float w, float h, float pixelSizeW, float pixelSizeH) { super(x, y, w, h, pixelSizeW, pixelSizeH); }
	/** Instantiates a CroppedMonochrome to crop the inner part of the source where x = left, y = top, w = width and h = height specify a rectangle within a rectangle of dimensions source.width x source.height */
	private MonochromeCropper(int x, int y, int w, int h) { super(x, y, w, h); }

	/** @return a MonochromeCropper instance that crops the specified inner part of the image by pixels */
	public static MonochromeCropper getInstanceByPixels(int x, int y, int w, int h) { return new MonochromeCropper(x, y, w, h); }
	/** @return a MonochromeCropper instance that crops the specified inner part of the image by pixels */
	public static MonochromeCropper getInstanceByPixels(IntRectangle cropArea) { return getInstanceByPixels(cropArea.getX(), cropArea.getY(), cropArea.getWidth(), cropArea.getHeight()); }
	/** @return a MonochromeCropper instance that crops the specified inner part of the image by ratio of image dimensions */
	public static MonochromeCropper getInstanceByImageSizeRatio(float x, float y, float w, float h) { return new MonochromeCropper(x, y, w, h); }
	/** @return a MonochromeCropper instance that crops the specified centered inner part of the image by ratio of image dimensions */
	public static MonochromeCropper getInstanceByCenteredCropSizeRatio(float cropSizeRatio) { return new MonochromeCropper(cropSizeRatio); }
	/** @return a MonochromeCropper instance that crops the specified inner part of the image by physical size relative to upper left corner or crop field */
	public static MonochromeCropper getInstanceByPhysicalSize(float x, float y, float w, float h, float pixelSizeW, float pixelSizeH) { return new MonochromeCropper(x, y, w, h, pixelSizeW, pixelSizeH); }

	/** Sets the default cropped area pixel value. */
	public MonochromeCropper setDefaultValue(final int value){ this.defaultValue = (byte)(value & 0xFF); return this; }
	
	/** Sets the source image to crop. */
	public MonochromeCropper setSource(final MonochromeImage source){
		super.setSource(source);
		this.valuesCache= null;
		return this;
	}

	@Override
	public int getValue(int x, int y) {
		// Crop coordinates are moved into source coordinates by adding the crop offset.
		final int xx = x + this.cropOffsetX;
		final int yy = y + this.cropOffsetY;
		// The default value is a signed byte, so it is masked to return the value 255 as 255 and
		// not as -1.
		return sourceImage == null || !sourceImage.isInside(xx, yy) ? (defaultValue & 0xFF) : ((MonochromeImage)sourceImage).getValue(xx, yy) ;
	}

	@Override
	public byte[] getPixels() {
		// The cache holds until the next setSource call, which clears it. A change made with
		// setDefaultValue after the first call is not applied to the cached pixels.
		if (this.valuesCache == null){
			final int sourceWidth = this.sourceImage.getWidth();
			final int sourceHeight = this.sourceImage.getHeight();
			final byte[] sourcePixels = ((MonochromeImage)this.sourceImage).getPixels();
			// Pixels that fall outside the source keep the default value. Only the overlap of the
			// crop and the source is copied.
			this.valuesCache = new byte[this.cropWidth*this.cropHeight];
			Arrays.fill(this.valuesCache, defaultValue);
			// A negative offset starts reading at source column 0 and shifts the writing start to
			// the right. Example: cropOffsetX = -3 gives sourcePixelsOffsetX = 0 and
			// targetPixelsOffsetX = 3.
			final int sourcePixelsOffsetX = this.cropOffsetX > 0 ? this.cropOffsetX : 0;
			final int sourcePixelsOffsetY = this.cropOffsetY > 0 ? this.cropOffsetY : 0; 
			final int targetPixelsOffsetX = this.cropOffsetX > 0 ? 0 : -this.cropOffsetX;
			final int targetPixelsOffsetY = this.cropOffsetY > 0 ? 0 : -this.cropOffsetY;
			// Calculating the number of columns and rows to copy
			final int nbColumnsToCopy = Math.min(Math.min(this.cropWidth, sourceWidth-sourcePixelsOffsetX), this.cropWidth-targetPixelsOffsetX);
			final int nbRowsToCopy = Math.min(Math.min(this.cropHeight, sourceHeight-sourcePixelsOffsetY), this.cropHeight-targetPixelsOffsetY);
			// When the crop lies wholly outside the source, the count is zero or negative and the
			// buffer is left with the default value only.
			if (nbColumnsToCopy > 0 && nbRowsToCopy > 0 && targetPixelsOffsetX < this.cropWidth && targetPixelsOffsetY < this.cropHeight){
				// Calculating start read and write indices
				// The begin read index is calculated by the standard formula idx = (x + y*w) with offsets
				int srcIdx=sourcePixelsOffsetY*sourceWidth + sourcePixelsOffsetX;
				int dstIdx=targetPixelsOffsetY*this.cropWidth + targetPixelsOffsetX;
				// Looping on rows using one array copy per row
				for (int row=0; row<nbRowsToCopy; row++){ 
					// The rows are laid out row by row, with stride sourceWidth in the source and
					// cropWidth in the cache.
					System.arraycopy(sourcePixels, srcIdx, this.valuesCache, dstIdx, nbColumnsToCopy);
					srcIdx+=sourceWidth;
					dstIdx+=this.cropWidth;
				}
			}
		}
		return this.valuesCache;
	}

}
