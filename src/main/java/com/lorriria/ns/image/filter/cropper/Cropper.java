package com.lorriria.ns.image.filter.cropper;

import com.lorriria.ns.geometry.FloatDimension;
import com.lorriria.ns.geometry.FloatRectangle;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.Image;
import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.source.PixelsSource;

/**
 * Base class for images made of a cropped area of a source image.
 * The pixel crop area is computed from the area specification when the source image is set.
 */
public abstract class Cropper implements Image {
	
	/**
	 * The way the crop area was given decides which of valuesArea, pixelsArea and pixelSize is
	 * set; the fields not used by the chosen specification stay null.
	 */
	private static enum AreaSpecification {
		Pixels("pixel area"), 
		ImageSizeRatio("image size ratio area"), 
		Physical("physical area");
		private final String description;
		private AreaSpecification(final String description){
			this.description = description;
		}
		public String description(){
			return this.description;
		}
		@Override
		public String toString(){
			return this.description;
		}
	}
	
	protected Image sourceImage = null;
	protected int cropOffsetX = 0;
	protected int cropOffsetY = 0;
	protected int cropWidth = 0;
	protected int cropHeight = 0;
	/**
	 * A container owned by this cropper alone; it is not shared with the source image.
	 */
	private final ImageMetricsContainer imageMetrics = new ImageMetricsContainer();
	
	private final AreaSpecification areaSpec;
	private final FloatRectangle valuesArea;
	private final IntRectangle pixelsArea;
	private final FloatDimension pixelSize;
	
	/** Instantiates a CroppedImage to crop the inner part of the source where x = left, y = top, w = width and h = height specify a rectangle within a rectangle of dimensions 1.0 x 1.0 */
	protected Cropper(final float x, final float y, final float w, final float h){
		super();
		this.areaSpec = AreaSpecification.ImageSizeRatio;
		// Only the width and height must be positive; x and y may be negative or above 1, which
		// places the crop partly or wholly outside the source.
		Cropper.checkImageSizeValues(this.areaSpec.description, w, h);
		this.valuesArea = new FloatRectangle(x, y, w, h);
		this.pixelsArea = null;
		this.pixelSize = null;
	}
	/** Instantiates a CroppedImage specified in physical size relative to upper left corner or crop field. */
	protected Cropper(final float x, final float y, final float w, final float h, final float pixelSizeW, final float pixelSizeH){
		super();
		this.areaSpec = AreaSpecification.Physical;
		Cropper.checkImageSizeValues(this.areaSpec.description, w, h);
		// The pixel size becomes a divisor in actualCropAreaOf, so rejecting zero here prevents a
		// division by zero later.
		Cropper.checkImageSizeValues(this.areaSpec.description, pixelSizeW, pixelSizeH);
		this.valuesArea = new FloatRectangle(x, y, w, h);
		this.pixelSize = new FloatDimension(pixelSizeW, pixelSizeH);
		this.pixelsArea = null;
	}
	/** Instantiates a CroppedImage to crop the inner part of the source where x = left, y = top, w = width and h = height specify a rectangle within a rectangle of dimensions source.width x source.height */
	protected Cropper(final int x, final int y, final int w, final int h){
		super();
		this.areaSpec = AreaSpecification.Pixels;
		// Offsets are not checked, so a pixel crop may start at negative coordinates or past the
		// source edge.
		PixelsSource.checkedImageSize(w, h);
		this.pixelsArea = new IntRectangle(x, y, w, h);
		this.valuesArea = null;
		this.pixelSize = null;
	}
	/** Instantiates a CroppedImage to crop the inner part of the source where x = left, y = top, w = width and h = height specify a rectangle within a rectangle of dimensions source.width x source.height */
	protected Cropper(final IntRectangle cropArea){
		super();
		this.areaSpec = AreaSpecification.Pixels;
		PixelsSource.checkedImageSize(cropArea.getWidth(), cropArea.getHeight());
		this.pixelsArea = cropArea;
		this.valuesArea = null;
		this.pixelSize = null;
	}
	/** Instantiates a CroppedImage to crop an area centered at image center whose sides are cropSizeRatio times the source dimensions */
	protected Cropper(final float cropSizeRatio){
		// Centers the square ratio area, for example 0.5 gives the area (0.25, 0.25, 0.5, 0.5). A
		// ratio above 1 gives negative offsets, and a ratio of 0 or below is rejected by the
		// delegated constructor.
		this((1f-cropSizeRatio)/2f, (1f-cropSizeRatio)/2f, cropSizeRatio, cropSizeRatio);
	}
	
	/**
	 * The pixel crop area is recomputed from the source size every time a source is set. A null
	 * source resets the area to zero, so every pixel reads as outside the crop.
	 */
	protected void setSource(final Image source) {
		if (source == null){
			this.cropHeight = this.cropWidth = this.cropOffsetY = this.cropOffsetX = 0;
		} else {
			final IntRectangle rect = this.actualCropAreaOf(source.getWidth(), source.getHeight());
			this.cropOffsetX = rect.getX();
			this.cropOffsetY = rect.getY();
			this.cropWidth = rect.getWidth();
			this.cropHeight = rect.getHeight();
		}
		// The source is assigned after the crop fields are filled.
		this.sourceImage = source;
	}
	
	@Override
	public int getWidth() { return this.cropWidth; }
	@Override
	public int getHeight() { return this.cropHeight; }
	@Override
	public boolean isInside(final int x, final int y){ return x >= 0 && x < this.cropWidth && y >= 0 && y < this.cropHeight; }
	@Override
	public final ImageMetricsContainer getImageMetrics() { return this.imageMetrics; }

	
	@Override
	public String toString() {
		return this.getClass().getSimpleName()+": "+this.toStringAreaSpecification();
	}
	
	public int getCropOffsetX() { return this.cropOffsetX; }
	
	public int getCropOffsetY() { return this.cropOffsetY; }

	private String toStringAreaSpecification(){
		final StringBuilder builder = new StringBuilder(this.areaSpec+": ");
		switch (this.areaSpec){
		case Pixels : builder.append(this.pixelsArea); break;
		case ImageSizeRatio : case Physical : builder.append(this.valuesArea); break;
		default : throw new UnsupportedOperationException("unimplemented area specification: "+this.areaSpec);
		}
		if (this.sourceImage != null && null != this.sourceImage) builder.append(" => pixels area(x: "+this.cropOffsetX+", y: "+this.cropOffsetY+", width: "+this.cropWidth+", height: "+this.cropHeight);
		return builder.toString();
	}
	
	private final IntRectangle actualCropAreaOf(final int sourceImageWidth, final int sourceImageHeight){
		switch (this.areaSpec){
		case Pixels : return this.pixelsArea;
		case ImageSizeRatio : {
			// Example: x = 0.25 on a 1001 pixel wide source gives round(250.25) = 250. Each value
			// is rounded on its own, so x + w may differ by one from the rounded right edge.
			final int x = Math.round(this.valuesArea.getX()*sourceImageWidth);
			final int y = Math.round(this.valuesArea.getY()*sourceImageHeight);
			final int w = Math.round(this.valuesArea.getWidth()*sourceImageWidth);
			final int h = Math.round(this.valuesArea.getHeight()*sourceImageHeight);
			return new IntRectangle(x,y,w,h);
		}
		case Physical : {
			final float psw = this.pixelSize.getWidth();
			final float psh = this.pixelSize.getHeight();
			// Physical values divided by the size of one pixel give a pixel count. Example: 2.0
			// with a pixel size of 0.5 gives 4.
			final int x = Math.round(this.valuesArea.getX()/psw);
			final int y = Math.round(this.valuesArea.getY()/psh);
			final int w = Math.round(this.valuesArea.getWidth()/psw);
			final int h = Math.round(this.valuesArea.getHeight()/psh);
			return new IntRectangle(x,y,w,h);
		}
		default : throw new UnsupportedOperationException("unimplemented area specification: "+this.areaSpec.description);
		}
	}

	/**
	 * The check rejects zero as well as negative values. NaN passes it, because every comparison
	 * with NaN is false.
	 */
	private static final void checkImageSizeValues(final String specDescription, final float w, final float h){
		if (w <= 0f || h <= 0f) throw new IllegalArgumentException("negative or null "+specDescription+" size: "+w+" x "+h);
	}

	@Override
	public boolean isMadeOf2x2UniformBlocs() {
		// The result can keep the 2x2 block structure only if every crop edge falls on an even
		// coordinate of the source. This throws when no source is set.
		return this.sourceImage.isMadeOf2x2UniformBlocs() && this.isCroppedAtEvenCoordinates();
	}

	protected boolean isCroppedAtEvenCoordinates() {
		// Uses the actual pixel crop area, which exists for every area specification
		return (this.cropOffsetX & 1) == 0 && (this.cropOffsetY & 1) == 0 && (this.cropWidth & 1) == 0 && (this.cropHeight & 1) == 0;
	}
	
	public CroppedImageMask getCroppedImageMask() {
		// Needs a source to be set, because it reads the source dimensions.
		return new CroppedImageMask(sourceImage.getWidth(),sourceImage.getHeight(),this.getCropOffsetX(),this.getCropOffsetY(),this.getWidth(),this.getHeight());
	}
	
	/**
	 * Puts an image the size of the crop back into a frame the size of the source, placed at the
	 * crop offset.
	 */
	public static class CroppedImageMask{
	
		final int originalWidth, originalHeight;
		final int cropXOffset,cropYOffset;
		final int cropWidth;
		final int cropHeight;

		CroppedImageMask(int originalWidth, int originalHeight, int cropXOffset, int cropYOffset, int cropWidth, int cropHeight) {
			this.originalWidth = originalWidth;
			this.originalHeight = originalHeight;
			this.cropXOffset = cropXOffset;
			this.cropYOffset = cropYOffset;
			this.cropWidth = cropWidth;
			this.cropHeight = cropHeight;
		}

		public MonochromeImage makeMaskedImage(final MonochromeImage newContent) {
			// The new content must match the crop size exactly, which is the same test as match.
			if(newContent.getWidth() != cropWidth || newContent.getHeight() != cropHeight){
				throw new IllegalArgumentException("Image size does not match crop area size");
			}
			return new MonochromeImage() {
				@Override
				public int getValue(int x, int y) {
					if(isInside(x, y)==false){
						// Pixels outside the crop area read as 255.
						return 255;
					}
					return newContent.getValue(x-cropXOffset, y-cropYOffset);
				}

				@Override
				public byte[] getPixels() {
					throw new IllegalArgumentException("functionality not implemented");
				}

				@Override
				public int getWidth() {
					return originalWidth;
				}

				@Override
				public int getHeight() {
					return originalHeight;
				}

				@Override
				public boolean isInside(int x, int y) {
					return newContent.isInside(x-cropXOffset, y-cropYOffset);
				}

				@Override
				public ImageMetricsContainer getImageMetrics() {
					return newContent.getImageMetrics();
				}

				@Override
				public boolean isMadeOf2x2UniformBlocs() {
					return newContent.isMadeOf2x2UniformBlocs();
				}
			};
		}
		
		public int getCropOffsetX() {
			return cropXOffset;
		}
		
		public int getCropOffsetY() {
			return cropYOffset;
		}
		
		public boolean match(MonochromeImage image) {
			return image.getWidth() == cropWidth && image.getHeight() == cropHeight;
		}
	}
}
