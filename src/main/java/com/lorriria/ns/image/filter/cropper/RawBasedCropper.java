/*
 * Presents a crop window of a raw-based image: each pixel and Bayer accessor adds the crop offsets
 * that Cropper.setSource derives in the constructor before delegating to the source, while the raw
 * Bayer image and metadata pass through unchanged.
 */
package com.lorriria.ns.image.filter.cropper;

import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.PhotographicImage;
import com.lorriria.ns.image.RGBColor;
import com.lorriria.ns.image.RawBayerImage;
import com.lorriria.ns.image.source.RawBasedImage;

import java.util.Map;

public class RawBasedCropper extends Cropper implements RawBasedImage {

	private RawBasedImage getRawSource() { return (RawBasedImage)this.sourceImage; }
	
	@Override
	public RGBColor getBayerPatternColor(int x, int y) {
		// The colour is looked up at the source position, so with cropOffsetX 1 pixel (0,0)
		// reports the colour of source (1,0).
		return this.getRawSource().getBayerPatternColor(x + this.cropOffsetX, y + this.cropOffsetY);
	}

	/**
	 * Only the row decides, so the check is shifted by cropOffsetY alone.
	 */
	@Override
	public boolean isGreen1(int y) { return this.getRawSource().isGreen1(y + this.cropOffsetY); }

	/**
	 * Returns the whole source raw image, not the cropped window.
	 */
	@Override
	public RawBayerImage getRawBayerImage() { return this.getRawSource().getRawBayerImage(); }

	@Override
	public Map<PhotographicImage.Metadata, String> getMetadata() { return this.getRawSource().getMetadata(); }

	@Override
	public int getRGB(int x, int y) { return this.getRawSource().getRGB(x + this.cropOffsetX, y + this.cropOffsetY); }
	@Override
	public int getRed(int x, int y) { return this.getRawSource().getRed(x + this.cropOffsetX, y + this.cropOffsetY); }
	@Override
	public int getGreen(int x, int y) { return this.getRawSource().getGreen(x + this.cropOffsetX, y + this.cropOffsetY); }
	@Override
	public int getBlue(int x, int y) { return this.getRawSource().getBlue(x + this.cropOffsetX, y + this.cropOffsetY); }
	@Override
	public int[] getValues() { throw new IllegalArgumentException("functionality not implemented"); }

	/** Instantiates the RawBasedCropper with a centered area of the specified relative image size */
	public RawBasedCropper(final RawBasedImage rawSource, final float cropSizeRatio) {
		super(cropSizeRatio);
		// Runs after super fixes the area; a ratio of 0.5 on 4000x3000 gives offset (1000,750) and
		// size 2000x1500.
		this.setSource(rawSource);
	}
	/** Instantiates the RawBasedCropper with the specified pixel crop area */
	public RawBasedCropper(final RawBasedImage rawSource, final IntRectangle cropArea) {
		super(cropArea);
		this.setSource(rawSource);
	}

}
