package com.lorriria.ns.image.filter.cropper;

import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.RGBImage;

/** A RGBCropper builds an RGB image from a portion of a source RGB (Image) using the given coordinates and size as area. */
public class RGBCropper extends Cropper implements RGBImage {

	/**
	 * The default is white, with each channel set to 0xFF.
	 */
	private static int DEFAULT_RGB_VALUE = 0xFF_FF_FF;
	private int defaultRGBValue;
	private int defaultRed;
	private int defaultGreen;
	private int defaultBlue;

	/** Instantiates a CroppedRGB to crop a centered area whose sides are cropSizeRatio times the source dimensions */
	private RGBCropper(float cropSizeRatio) { 
		super(cropSizeRatio); 
		// Every constructor sets the packed value and the three channels from the same constant,
		// so they stay consistent with each other.
		this.defaultRGBValue = DEFAULT_RGB_VALUE;
		this.defaultRed = (DEFAULT_RGB_VALUE >> 16) & 0xFF;
		this.defaultGreen = (DEFAULT_RGB_VALUE >> 8) & 0xFF;
		this.defaultBlue = DEFAULT_RGB_VALUE & 0xFF;
	}
	/** Instantiates a CroppedRGB to crop the inner part of the source where x = left, y = top, w = width and h = height specify a rectangle within a rectangle of dimensions 1.0 x 1.0 */
	private RGBCropper(float x, float y, float w, float h) { 
		super(x, y, w, h);
		this.defaultRGBValue = DEFAULT_RGB_VALUE;
		this.defaultRed = (DEFAULT_RGB_VALUE >> 16) & 0xFF;
		this.defaultGreen = (DEFAULT_RGB_VALUE >> 8) & 0xFF;
		this.defaultBlue = DEFAULT_RGB_VALUE & 0xFF;
	}
	/** Instantiates a CroppedRGB to crop the inner part of the source specified in physical size with the given pixel size */
	private RGBCropper(float x, float y, float w, float h, float pixelSizeW, float pixelSizeH) { 
		super(x, y, w, h, pixelSizeW, pixelSizeH);
		this.defaultRGBValue = DEFAULT_RGB_VALUE;
		this.defaultRed = (DEFAULT_RGB_VALUE >> 16) & 0xFF;
		this.defaultGreen = (DEFAULT_RGB_VALUE >> 8) & 0xFF;
		this.defaultBlue = DEFAULT_RGB_VALUE & 0xFF;
	}
	/** Instantiates a CroppedRGB to crop the inner part of the source where x = left, y = top, w = width and h = height specify a rectangle within a rectangle of dimensions source.width x source.height */
	private RGBCropper(int x, int y, int w, int h) { 
		super(x, y, w, h);
		this.defaultRGBValue = DEFAULT_RGB_VALUE;
		this.defaultRed = (DEFAULT_RGB_VALUE >> 16) & 0xFF;
		this.defaultGreen = (DEFAULT_RGB_VALUE >> 8) & 0xFF;
		this.defaultBlue = DEFAULT_RGB_VALUE & 0xFF;
	}
	/** Instantiates a CroppedRGB to crop the inner part of the source where x = left, y = top, w = width and h = height specify a rectangle within a rectangle of dimensions source.width x source.height */
	private RGBCropper(IntRectangle cropArea) { 
		super(cropArea);
		this.defaultRGBValue = DEFAULT_RGB_VALUE;
		this.defaultRed = (DEFAULT_RGB_VALUE >> 16) & 0xFF;
		this.defaultGreen = (DEFAULT_RGB_VALUE >> 8) & 0xFF;
		this.defaultBlue = DEFAULT_RGB_VALUE & 0xFF;
	}
	

	/**
	 * unimplemented
	 * @see RGBImage#getValues()
	 */
	@Override
	public int[] getValues(){
		throw new UnsupportedOperationException("RGB values are not available ");
	}

	/** @return an instance of RGBCropper with area by pixels */
	public static RGBCropper getInstanceByPixels(int x, int y, int w, int h) { return new RGBCropper(x, y, w, h); }
	/** @return an instance of RGBCropper with area by pixels */
	public static RGBCropper getInstanceByPixels(IntRectangle cropArea) { return new RGBCropper(cropArea); }
	/** @return an instance of RGBCropper with area by ratio of width and height */
	public static RGBCropper getInstanceByImageSizeRatio(float x, float y, float w, float h) { return new RGBCropper(x, y, w, h); }
	/** @return an instance of RGBCropper centered and with specified relative dimensions */
	public static RGBCropper getInstanceByCenteredCropSizeRatio(float cropSizeRatio) { return new RGBCropper(cropSizeRatio); }
	/** @return an instance of RGBCropper with area with physical values */
	public static RGBCropper getInstanceByPhysicalSize(float x, float y, float w, float h, float pixelSizeW, float pixelSizeH) { return new RGBCropper(x, y, w, h, pixelSizeW, pixelSizeH); }

	/** Sets the default cropped area 24 bits RGB pixel value. */
	public RGBCropper setDefaultRGB(final int argb) { return setDefaultRGB(argb >> 16, argb>>8, argb); }
	/** Sets the default cropped area R,G,B pixel values. */
	public RGBCropper setDefaultRGB(final int defaultRed, final int defaultGreen, final int defaultBlue) {
		// Each channel is masked to 0 to 255 and stored, and then packed as 0xRRGGBB in the same
		// expression.
		this.defaultRGBValue = ((this.defaultRed = defaultRed & 0xFF) << 16) | ((this.defaultGreen = defaultGreen & 0xFF) << 8) | (this.defaultBlue = defaultBlue & 0xFF);
		return this;
	}

		
	/** Sets the source image to crop. */
	public RGBCropper setSource(final RGBImage image) {
		super.setSource(image);
		return this;
	}

	@Override
	public int getRGB(final int x, final int y) {
		final int xx = x + this.cropOffsetX, yy = y + this.cropOffsetY;
		// Pixels outside the source, or all pixels when no source is set, return the default value
		// instead of reading the source.
		return this.sourceImage == null || !this.sourceImage.isInside(xx, yy) ?  this.defaultRGBValue : ((RGBImage)this.sourceImage).getRGB(xx, yy);
	}
	
	@Override
	public int getRed(final int x, final int y) {
		final int xx = x + this.cropOffsetX, yy = y + this.cropOffsetY;
		return this.sourceImage == null || !this.sourceImage.isInside(xx, yy) ?  this.defaultRed : ((RGBImage)this.sourceImage).getRed(xx, yy);
	}

	@Override
	public int getGreen(final int x, final int y) {
		final int xx = x + this.cropOffsetX, yy = y + this.cropOffsetY;
		return this.sourceImage == null || !this.sourceImage.isInside(xx, yy) ?  this.defaultGreen : ((RGBImage)this.sourceImage).getGreen(xx, yy);
	}

	@Override
	public int getBlue(final int x, final int y) {
		final int xx = x + this.cropOffsetX, yy = y + this.cropOffsetY;
		return this.sourceImage == null || !this.sourceImage.isInside(xx, yy) ?  this.defaultBlue : ((RGBImage)this.sourceImage).getBlue(xx, yy);
	}

}
