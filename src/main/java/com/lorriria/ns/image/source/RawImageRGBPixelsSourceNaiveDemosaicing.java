/*
 * Serves a cropped RGB view of a raw Bayer image without interpolation: each output pixel takes
 * its red, green and blue from the 2x2 raw Bayer block that contains it. Output coordinates are
 * checked and shifted by the crop origin before any raw access. The compute methods find the
 * needed sample through the pattern's colour offsets. Four caches sized to the crop hold the
 * computed channel values, and the getters read through them.
 */
package com.lorriria.ns.image.source;

import com.lorriria.ns.geometry.IntPoint;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.RGBColor;
import com.lorriria.ns.image.RawBayerImage;
import com.lorriria.ns.image.caching.BidimensionalArrayCache;
import com.lorriria.ns.image.hints.ImageMetricsBooleanHints;

class RawImageRGBPixelsSourceNaiveDemosaicing extends RawImageRGBPixelsSource {
	// crop area of raw image corresponding to the image provided by this RGBPixelsSource
	private final IntRectangle cropArea;	
	private final BidimensionalArrayCache redCache;
	/**
	 * Both green caches are filled by computeGreen; getGreen picks one by the row's green kind, so
	 * each cache is only read for rows of its own kind.
	 */
	private final BidimensionalArrayCache green1Cache;
	private final BidimensionalArrayCache green2Cache;
	private final BidimensionalArrayCache blueCache;
	
	RawImageRGBPixelsSourceNaiveDemosaicing(RawBayerImage image, IntRectangle cropArea){
		super(cropArea.getWidth(), cropArea.getHeight(), image);
		this.cropArea = cropArea;
		redCache = new BidimensionalArrayCache(getWidth(), getHeight(), true){
			@Override
            protected int computeValue(int x, int y) {
				return computeRed(x, y);
			}
		};
		green1Cache = new BidimensionalArrayCache(getWidth(), getHeight(), true){
			@Override
            protected int computeValue(int x, int y) {
				return computeGreen(x, y);
			}
		};
		green2Cache = new BidimensionalArrayCache(getWidth(), getHeight(), true){
			@Override
            protected int computeValue(int x, int y) {
				return computeGreen(x, y);
			}
		};
		blueCache = new BidimensionalArrayCache(getWidth(), getHeight(), true){
			@Override
            protected int computeValue(int x, int y) {
				return computeBlue(x, y);
			}
		};
		
		// Tells the metrics that this source copies raw samples instead of interpolating them.
		imageMetrics.setImageMetric(ImageMetricsBooleanHints.RAW_IMAGE_WITH_LINEAR_DEMOSAICING, false);
	}
	
	@Override
    public RGBColor getBayerPatternColor(int x, int y){
		// Bayer colour depends on raw position, so coordinates are mapped through the crop before
		// the pattern is queried; an odd crop origin shifts the pattern by one.
		return super.getBayerPatternColor(xAsRawCoordinate(x), yAsRawCoordinate(y));
	}
	
	@Override
    public boolean isGreen1(int y){
		return super.isGreen1(yAsRawCoordinate(y));
	}
	
	int xAsRawCoordinate(int x){
		// Rejects coordinates outside the cropped size; every compute method passes through here,
		// so this also bounds their raw reads.
		if(x < 0 || x >= getWidth())throw new IndexOutOfBoundsException("x coordinate " + x + " out of dimensions " + getWidth() + "x" + getHeight());
		return x + cropArea.getX();
	}
	
	int yAsRawCoordinate(int y){
		if(y < 0 || y >= getHeight())throw new IndexOutOfBoundsException("y coordinate " + y + " out of dimensions " + getWidth() + "x" + getHeight());
		return y + cropArea.getY();
	}
	
	@Override
	public int getRed(int x, int y) {
		return redCache.getValue(x, y);
	}

	@Override
	public int getGreen(int x, int y) {
		return (isGreen1(y)?green1Cache:green2Cache).getValue(x, y);
	}

	@Override
	public int getBlue(int x, int y) {
		return blueCache.getValue(x, y);
	}
	

	private int computeRed(int x, int y) {
		// align on the top-left corner of the 2x2 bayer block, then move to the red sample
		IntPoint redOffset = raw.getBayerPattern().getRedOffset();
		// Clearing the lowest bit moves to the block's top-left sample. With a red offset of
		// (1,0), raw x 4 and 5 both give 4+1=5, so the two columns share one red value.
		int rawX = (xAsRawCoordinate(x) & (0xfffe)) + redOffset.getX();
		int rawY = (yAsRawCoordinate(y) & (0xfffe)) + redOffset.getY();
		return raw.getRed(rawX, rawY);
	}
	
	private int computeGreen(int x, int y) {
		// Green1 and green2 sit on different rows of the block, so the row decides which offset is
		// used.
		if(isGreen1(y)){
			IntPoint green1Offset = raw.getBayerPattern().getGreen1Offset();
			int rawX = (xAsRawCoordinate(x) & (0xfffe)) + green1Offset.getX();
			int rawY = (yAsRawCoordinate(y) & (0xfffe)) + green1Offset.getY();
			return raw.getGreen(rawX, rawY);
		}else{
			IntPoint green2Offset = raw.getBayerPattern().getGreen2Offset();
			int rawX = (xAsRawCoordinate(x) & (0xfffe)) + green2Offset.getX();
			int rawY = (yAsRawCoordinate(y) & (0xfffe)) + green2Offset.getY();
			return raw.getGreen(rawX, rawY);
		}
	}
	
	private int computeBlue(int x, int y) {
		IntPoint blueOffset = raw.getBayerPattern().getBlueOffset();
		int rawX = (xAsRawCoordinate(x) & (0xfffe)) + blueOffset.getX();
		int rawY = (yAsRawCoordinate(y) & (0xfffe)) + blueOffset.getY();
		return raw.getBlue(rawX, rawY);
	}
	
	@Override
    public boolean isMadeOf2x2UniformBlocs() {
		return true;
	}
}
