/*
 * Builds RawImageRGBPixelsSource objects that demosaic a RawBayerImage, with each enum constant
 * fixing the algorithm. DEFAULT and NAIVE both select the naive source, and LINEAR_DEMOSAICING
 * selects the 5x5 linear-interpolation source. Each public overload passes the constant's stored
 * type to a private twin that switches on it. The four pairs differ only in how the output region
 * is chosen: the whole image, a region derived from a width, one derived from a width and height,
 * or a rectangle the caller supplies. The linear source is built with its two-argument
 * constructor, so it gets no executor and demosaics on demand.
 */
package com.lorriria.ns.image.source;

import com.lorriria.ns.geometry.GeometryHelpers;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.RawBayerImage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum RawImageRGBPixelsSourceFactory {

	DEFAULT(DemosaicingType.NAIVE),

	NAIVE(DemosaicingType.NAIVE),

	LINEAR_DEMOSAICING(DemosaicingType.HIGH_QUALITY_LINEAR_INTERPOLATION);


	private enum DemosaicingType {
		NAIVE,
		HIGH_QUALITY_LINEAR_INTERPOLATION
	}

	private static final boolean ON_DEMAND_DEMOSAICING = true;

	/**
	 * Sets the size of the thread pool each constant creates below.
	 */
	private static final int NUM_THREADS_DEMOSAICING = 8;

	private final DemosaicingType demosaicingType;

	/**
	 * Each of the three constants creates its own fixed pool of 8 threads when the enum class is
	 * initialized, so three pools exist; the field is visible to the rest of the package.
	 */
	final ExecutorService executor = Executors.newFixedThreadPool(NUM_THREADS_DEMOSAICING);

	RawImageRGBPixelsSourceFactory(DemosaicingType demosaicingType) {
		this.demosaicingType = demosaicingType;
	}

	public RawImageRGBPixelsSource makeRawImageRGBPixelsSource(RawBayerImage rawImage) {
		return makeRawImageRGBPixelsSource(demosaicingType, rawImage);
	}

	private RawImageRGBPixelsSource makeRawImageRGBPixelsSource(DemosaicingType demosaicingType, RawBayerImage rawImage) {
		switch (demosaicingType) {
			case NAIVE:
				// The region starts at (0,0) and spans the raw image's full width and height, so
				// output coordinates equal raw coordinates.
				return new RawImageRGBPixelsSourceNaiveDemosaicing(rawImage, new IntRectangle(0, 0, rawImage.getWidth(), rawImage.getHeight()));

			case HIGH_QUALITY_LINEAR_INTERPOLATION:
				return new RawImageRGBPixelsSourceHQLinearInterpolation(rawImage, new IntRectangle(0, 0, rawImage.getWidth(), rawImage.getHeight()));

			default:
				// Reached only if a DemosaicingType value is added without a matching case; the
				// other three switches behave the same way.
				throw new RuntimeException("Unexpected value of DemosaicingType:" + demosaicingType);
		}
	}

	public RawImageRGBPixelsSource makeRawImageRGBPixelsSource(RawBayerImage rawImage, int width) {
		return makeRawImageRGBPixelsSource(demosaicingType, rawImage, width);
	}

	private RawImageRGBPixelsSource makeRawImageRGBPixelsSource(DemosaicingType demosaicingType, RawBayerImage rawImage, int width) {
		switch (demosaicingType) {
			case NAIVE:
				// GeometryHelpers derives the region from the raw size and the requested width
				// alone, so the caller has no say over the height.
				return new RawImageRGBPixelsSourceNaiveDemosaicing(rawImage, GeometryHelpers.getProportionalCenteredRoiWithGivenWidth(rawImage.getWidth(), rawImage.getHeight(), width));

			case HIGH_QUALITY_LINEAR_INTERPOLATION:
				return new RawImageRGBPixelsSourceHQLinearInterpolation(rawImage, GeometryHelpers.getProportionalCenteredRoiWithGivenWidth(rawImage.getWidth(), rawImage.getHeight(), width));

			default:
				throw new RuntimeException("Unexpected value of DemosaicingType:" + demosaicingType);
		}
	}

	public RawImageRGBPixelsSource makeRawImageRGBPixelsSource(RawBayerImage rawImage, int width, int height) {
		return makeRawImageRGBPixelsSource(demosaicingType, rawImage, width, height);
	}

	private RawImageRGBPixelsSource makeRawImageRGBPixelsSource(DemosaicingType demosaicingType, RawBayerImage rawImage, int width, int height) {
		switch (demosaicingType) {
			case NAIVE:
				return new RawImageRGBPixelsSourceNaiveDemosaicing(rawImage, GeometryHelpers.getCenteredRoiWithGivenWidthAndHeight(rawImage.getWidth(), rawImage.getHeight(), width, height));

			case HIGH_QUALITY_LINEAR_INTERPOLATION:
				return new RawImageRGBPixelsSourceHQLinearInterpolation(rawImage, GeometryHelpers.getCenteredRoiWithGivenWidthAndHeight(rawImage.getWidth(), rawImage.getHeight(), width, height));

			default:
				throw new RuntimeException("Unexpected value of DemosaicingType:" + demosaicingType);
		}
	}

	public RawImageRGBPixelsSource makeRawImageRGBPixelsSource(RawBayerImage rawImage, IntRectangle roi) {
		return makeRawImageRGBPixelsSource(demosaicingType, rawImage, roi);
	}

	private RawImageRGBPixelsSource makeRawImageRGBPixelsSource(DemosaicingType demosaicingType, RawBayerImage rawImage, IntRectangle roi) {
		switch (demosaicingType) {
			case NAIVE:
				// The caller's rectangle is passed through as given, and the linear source adds
				// its origin to every coordinate it is asked for.
				return new RawImageRGBPixelsSourceNaiveDemosaicing(rawImage, roi);

			case HIGH_QUALITY_LINEAR_INTERPOLATION:
				return new RawImageRGBPixelsSourceHQLinearInterpolation(rawImage, roi);

			default:
				throw new RuntimeException("Unexpected value of DemosaicingType:" + demosaicingType);
		}
	}
}
