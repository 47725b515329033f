package com.lorriria.ns.image.transform;

import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.source.MonochromePixelsSource;
import com.lorriria.ns.image.source.RGBPixelsSource;

import java.util.Arrays;

/**
 * Nearest neighbor image rescaler.
 * 
 */
public class ImageNearestNeighborRescaler implements ImageRescaler{

	// final rescaled dimension (if > 0), is this.width and this.height provide the wanted width
	private final int width;
	// final rescaled dimension (if > 0), is this.width and this.height provide the wanted height
	private final int height;
	// ratio for final rescaled size, is negative or not significant if 'width' and 'height' are positive
	private final float xRatio;
	private final float yRatio;

	private ImageNearestNeighborRescaler(float xRatio, float yRatio) {
		this.xRatio = xRatio;
		this.yRatio = yRatio;
		this.width = -1;
		this.height = -1;		
	}

	private ImageNearestNeighborRescaler(int width, int height) {
		this.width = width;
		this.height = height;
		this.xRatio = -1;
		this.yRatio = -1;		
	}

	/**
	 * @param ratio the rescaling ratio, should be strictly positive.
	 */
	public static final ImageNearestNeighborRescaler getByRatioInstance(float ratio) {
		// This one-argument form performs no positivity check, unlike the two-ratio form.
		return new ImageNearestNeighborRescaler(ratio, ratio);
	}
	
	/**
	 * @param xRatio the rescaling ratio for the X axis, should be strictly positive.
	 * @param yRatio the rescaling ratio for the Y axis, should be strictly positive.
	 */
	public static final ImageNearestNeighborRescaler getByRatioInstance(float xRatio, float yRatio) {
		if(xRatio <=0 || yRatio<=0)throw new IllegalArgumentException("negative or null rescaling ratio: " + xRatio + " x " + yRatio);
		return new ImageNearestNeighborRescaler(xRatio, yRatio);
	}
	
	/**
	 * @param width the rescaled image width, should be strictly positive.
	 * @param height the rescaled image height, should be strictly positive.
	 */
	public static final ImageNearestNeighborRescaler getBySizeInstance(int width, int height) {
		if(width <=0 || height<=0)throw new RuntimeException("negative or null rescaled size: " + width + " x " + height);
		return new ImageNearestNeighborRescaler(width, height);
	}

	/**
	 * @param width the rescaled image width, should be strictly positive. The rescaled height is computed from the given
	 * width and dimension aspect ratio. 
	 */
	public static final ImageNearestNeighborRescaler getByWidthInstance(int width) {
		if(width <=0)throw new RuntimeException("negative or null rescaled width: " + width);
		// Height of -1 tells rescaledSizeOf to derive height from the source aspect ratio.
		return new ImageNearestNeighborRescaler(width, -1);
	}

	/**
	 * @param height the rescaled image height, should be strictly positive. The rescaled width is computed from the given
	 * height and dimension aspect ratio. 
	 */
	public static final ImageNearestNeighborRescaler getByHeightInstance(int height) {
		if(height <=0)throw new RuntimeException("negative or null rescaled height: " + height);
		return new ImageNearestNeighborRescaler(-1, height);
	}	

	@Override
    public MonochromeImage rescale(MonochromeImage image){
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		IntDimension dim = rescaledSizeOf(image.getWidth(), image.getHeight());
		int dstWidth = dim.getWidth();
		int dstHeight = dim.getHeight();
		int xDiv = dstWidth;
		int yDiv = dstHeight;
		
		// build the rescaled image
		// allocates a new image pixel buffer for now
		// TODO make an image which can share the pixel buffer of the source image if the rescaling ratio is 1,1 ...
		MonochromePixelsSource rescaledImage = new MonochromePixelsSource(dstWidth, dstHeight, (byte)0xff);
		// write the rescaled value directly on the rescale image buffer to avoid array accesses overhead
		byte[] rescaledImageBuffer = rescaledImage.getPixels();
		int x;
		int y;
		for (y = 0; y < dstHeight; y++){
			// Maps destination row to source row by y times source height over destination height.
			// Example: 4 rows scaled to 8 maps y 5 to 2. The product is in int before the cast, so
			// very large images could overflow.
			int yi = (int)((double)(y * imageHeight) / yDiv);
			if(yi > 0)
				yi = yi < imageHeight ? yi : imageHeight;
			else
				yi = 0;

			for (x = 0; x < dstWidth; x++){
				int xi = (int)((double)(x * imageWidth) / xDiv);
				if(xi > 0)
					xi = xi< imageWidth ? xi : imageWidth;
				else
					xi = 0;
				// Only the first dstWidth times dstHeight bytes are written, row stride dstWidth.
				rescaledImageBuffer[x+y*dstWidth] = (byte)(image.getValue(xi, yi) & 0xff);
			}
		}
		return rescaledImage;
	}

	@Override
    public RGBImage rescale(RGBImage image){
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		IntDimension dim = rescaledSizeOf(image.getWidth(), image.getHeight());
		int dstWidth = dim.getWidth();
		int dstHeight = dim.getHeight();
		int xDiv = dstWidth;
		int yDiv = dstHeight;
		
		// build the rescaled image
		int[] pixels = new int[dstWidth * dstHeight];
		// Initial white fill, every entry is then overwritten by the loop.
		Arrays.fill(pixels, 0xffffff);
		RGBPixelsSource rescaledImage = new RGBPixelsSource(dstWidth, dstHeight, pixels);
		// write the rescaled value directly on the rescaled image buffer to avoid array accesses overhead
		int x;
		int y;
		for (y = 0; y < dstHeight; y++){
			int yi = (int)((double)(y * imageHeight) / yDiv);
			if(yi > 0)
				yi = yi < imageHeight ? yi : imageHeight;
			else
				yi = 0;

			for (x = 0; x < dstWidth; x++){
				int xi = (int)((double)(x * imageWidth) / xDiv);
				if(xi > 0)
					xi = xi< imageWidth ? xi : imageWidth;
				else
					xi = 0;
				pixels[x+y*dstWidth] = image.getRGB(xi, yi);
			}
		}
		return rescaledImage;
	}
	
	/**
	 * Compute the dimension of the resized image.
	 */
	private final IntDimension rescaledSizeOf(int imageWidth, int imageHeight){
		int outputWidth, outputHeight;
		if(width > 0 && height > 0){
			outputWidth = width;
			outputHeight = height;
		}else{
			if(width > 0){
				float ratio = (float)width / imageWidth;
				outputWidth = width;
				// Example: width 100 for a 200x150 image gives ratio 0.5 and height 75.
				outputHeight = Math.round(ratio*imageHeight);
			}else if(height > 0){
				float ratio = (float)height / imageHeight;
				outputHeight = height;
				outputWidth = Math.round(ratio*imageWidth);
			}else if(xRatio != 1 || yRatio!=1){
				outputWidth = Math.round(xRatio*imageWidth);
				outputHeight = Math.round(yRatio*imageHeight);
			}else{
				// no scaling at all
				return new IntDimension(imageWidth, imageHeight);
			}
		}
		
		IntDimension dimension = new IntDimension(outputWidth, outputHeight);
		// Rounding can produce zero for tiny ratios or images; that is rejected here.
		if (dimension.getWidth() <= 0 || dimension.getHeight() <= 0)
			throw new RuntimeException("got null negative or zero rescaled size: " + dimension.getWidth() + " x " + dimension.getHeight());
		return dimension;
	}
}
