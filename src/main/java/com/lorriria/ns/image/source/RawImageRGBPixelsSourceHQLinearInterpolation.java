/*
 * Produces RGB values for a cropped window of a Bayer raw image by 5x5 linear interpolation: one
 * kernel serves green, and three serve red and blue, chosen by where the pixel sits in the Bayer
 * cell. The getters take crop-relative coordinates, which are shifted by the crop origin before
 * the raw array is read. Results are stored in three short caches the size of the crop. With an
 * executor, the constructor fills the caches in 16-row parallel slices and waits for them; without
 * one, every entry starts at a sentinel and is filled when first requested.
 */
package com.lorriria.ns.image.source;

import com.lorriria.ns.concurrent.ConcurrentJobsSet;
import com.lorriria.ns.geometry.IntPoint;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.RawBayerImage;
import com.lorriria.ns.image.hints.ImageMetricsBooleanHints;

import java.util.concurrent.ExecutorService;

/** Linear interpolation demosaicing with 5x5 filters taking into account both horizontal AND vertical contributions
 */

class RawImageRGBPixelsSourceHQLinearInterpolation extends RawImageRGBPixelsSource {

	/**
	 * Static and built once by the first constructor, so all instances share the same coefficient arrays.
	 */
	private static float [] filter_G;
	/**
	 * Each kernel is a flattened 5x5 grid in which index (dy+2)*5+(dx+2) weights the neighbour at
	 * offset (dx,dy). So 12 is the centre, 7 and 17 are the vertical neighbours and 11 and 13 the
	 * horizontal ones. This array also serves as the lock that guards kernel creation.
	 */
	private static final float[][] filters_RB = { null, null, null };

	/**
	 * A crop 40 rows high gives jobs starting at rows 0, 16 and 32, and the last job covers only
	 * rows 32 to 39.
	 */
	private static final int SLICE_HEIGHT_FOR_MULTITHREADED_DEMOSAICING = 16;

	/**
	 * Interpolated results are clamped to at least 0, so they can never equal this negative
	 * marker.
	 */
	private static final short NOT_COMPUTED = Short.MIN_VALUE;

	/**
	 * The part of the raw image this source exposes; its width is also the row stride of the three
	 * caches.
	 */
	private final IntRectangle cropArea;
	private final short [] redCache;
	private final short [] greenCache;
	private final short [] blueCache;


	RawImageRGBPixelsSourceHQLinearInterpolation(RawBayerImage raw, IntRectangle cropArea) {
		this(raw, cropArea, null);
	}


	/** With an executor, demosaics the whole crop area at once in slices;
	 *  without one, pixels are computed on demand and cached.
	 */
	RawImageRGBPixelsSourceHQLinearInterpolation(RawBayerImage raw, IntRectangle cropArea, ExecutorService executor) {
		// The output size is the crop size, not the raw image size.
		super(cropArea.getWidth(), cropArea.getHeight(), raw);
		this.cropArea = cropArea;

		// Must run before any compute call, because the compute methods read the static kernels.
		createDemosaicingFilters();

		redCache = new short[cropArea.getWidth() * cropArea.getHeight()];
		greenCache = new short[cropArea.getWidth() * cropArea.getHeight()];
		blueCache = new short[cropArea.getWidth() * cropArea.getHeight()];

		if (executor != null) {
			ConcurrentJobsSet jobs = new ConcurrentJobsSet(executor);

			for (int y = 0; y < cropArea.getHeight(); y += SLICE_HEIGHT_FOR_MULTITHREADED_DEMOSAICING) {
				jobs.execute(new DemosaicingJob(jobs, cropArea, y, redCache, greenCache, blueCache));
			}

			// Blocks until every slice is written, so the getters find filled entries and call no
			// compute method in this mode.
			jobs.waitEndOfAllCreatedJobsAndResetCount();

		} else {
			// Needed because new short arrays start at 0, which the getters would otherwise return
			// as an already computed value.
			initCachesToNotComputed();
		}

		// Records on the inherited metrics that this image was demosaiced by linear interpolation.
		imageMetrics.setImageMetric(ImageMetricsBooleanHints.RAW_IMAGE_WITH_LINEAR_DEMOSAICING, true);
	}

	private void initCachesToNotComputed() {
		for (int i = 0; i < redCache.length; i++) {
			redCache[i] = NOT_COMPUTED;
			greenCache[i] = NOT_COMPUTED;
			blueCache[i] = NOT_COMPUTED;
		}
	}

	/**
	 * An inner class, so it calls the enclosing instance's compute methods; each job writes only
	 * its own rows, and no two jobs touch the same cache entry.
	 */
	private class DemosaicingJob extends ConcurrentJobsSet.ConcurrentJob {

		private final IntRectangle cropArea;
		private final short [] redCache;
		private final short [] greenCache;
		private final short [] blueCache;
		private final int y0;

		DemosaicingJob(ConcurrentJobsSet jobsSet, IntRectangle cropArea, int y0, short [] redCache, short [] greenCache, short [] blueCache) {
			super(jobsSet);
			this.cropArea = cropArea;
			this.redCache = redCache;
			this.greenCache = greenCache;
			this.blueCache = blueCache;
			this.y0 = y0;
		}

		@Override
		public void doJob() {
			demosaicImage(cropArea, y0, redCache, greenCache, blueCache);
		}

		private void demosaicImage(IntRectangle cropArea, int y0, short [] redD, short [] greenD, short [] blueD) {
			// Starts at the first entry of row y0 (for example, y0 16 with crop width 100 gives
			// index 1600) and then walks the slice row by row.
			int cacheIndex = y0 * cropArea.getWidth();
			for (int y = y0; y < Math.min(y0 + SLICE_HEIGHT_FOR_MULTITHREADED_DEMOSAICING, cropArea.getHeight()); y++) {
				for (int x = 0; x < cropArea.getWidth(); x++) {
					redD[cacheIndex] = (short) computeRed(x, y);
					blueD[cacheIndex] = (short) computeBlue(x, y);
					greenD[cacheIndex] = (short) computeGreen(x, y);
					cacheIndex++;
				}
			}
		}
	}

	@Override
	public int getRed(int x, int y) {
		// Row-major crop-relative index: with crop width 100, pixel (3,2) maps to 203; getGreen
		// and getBlue use the same index.
		int cacheIndex = y * cropArea.getWidth() + x;
		// The first call for a pixel computes and stores its value, and later calls read the
		// stored value.
		if (redCache[cacheIndex] == NOT_COMPUTED) {
			redCache[cacheIndex] = (short) computeRed(x, y);
		}
		return redCache[cacheIndex];
	}

	@Override
	public int getGreen(int x, int y) {
		int cacheIndex = y * cropArea.getWidth() + x;
		if (greenCache[cacheIndex] == NOT_COMPUTED) {
			greenCache[cacheIndex] = (short) computeGreen(x, y);
		}
		return greenCache[cacheIndex];
	}

	@Override
	public int getBlue(int x, int y) {
		int cacheIndex = y * cropArea.getWidth() + x;
		if (blueCache[cacheIndex] == NOT_COMPUTED) {
			blueCache[cacheIndex] = (short) computeBlue(x, y);
		}
		return blueCache[cacheIndex];
	}


	private int computeRed(int x, int y) {
		int w = raw.getWidth();
		int h = raw.getHeight();
		IntPoint redOffset = raw.getBayerPattern().getRedOffset();
		short [] origImg = raw.asOriginalShortArray();
		// Converts to raw coordinates, which index the whole raw array from here on.
		x = x + cropArea.getX();
		y = y + cropArea.getY();
		// Phase 0 marks red sites, 1 a row matching red's parity but not the column, 2 the
		// reverse, and 3 neither; with red offset (0,0), pixels (1,0), (0,1) and (1,1) give 1, 2
		// and 3.
		switch ( (((y % 2) + redOffset.getY()) % 2) * 2 +
				 (((x % 2) + redOffset.getX()) % 2) ) {
			case 0: { return origImg [y*w + x]; }
			// Red sits on the diagonals of a blue site, so this kernel weights each diagonal 2/8,
			// the centre 6/8 and the four pixels two steps along the axes -1.5/8.
			case 3: {
				float out = 0.0f;
				// Neighbours wrap around the image edges: at y 0, y-2 becomes h-2, and adding h
				// before the modulo keeps the index from going negative.
				out += origImg [((y - 2 + h) % h) * w + x] * filters_RB[2][2];
				out += origImg [((y + 2 + h) % h) * w + x] * filters_RB[2][22];
				out += origImg [(y*w) + x] * filters_RB[2][12];
				out += origImg [y*w + (x - 2 + w) % w] * filters_RB[2][10];
				out += origImg [y*w + (x + 2 + w) % w] * filters_RB[2][14];
				out += origImg [((y - 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[2][6];
				out += origImg [((y - 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[2][8];
				out += origImg [((y + 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[2][16];
				out += origImg [((y + 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[2][18];
				// Negative sums, produced by the negative weights, are clamped to 0, and the cast
				// truncates toward zero.
				return (int) Math.max(out, 0);
			}
			// Red lies to the left and right on this row, so the horizontal kernel gives those two
			// neighbours 4/8 each.
			case 1: {
				float out = 0.0f;
				out += origImg [((y - 2 + h) % h) * w + x] * filters_RB[0][2];
				out += origImg [((y + 2 + h) % h) * w + x] * filters_RB[0][22];
				out += origImg [(y*w) + x] * filters_RB[0][12];
				out += origImg [y*w + (x - 2 + w) % w] * filters_RB[0][10];
				out += origImg [y*w + (x + 2 + w) % w] * filters_RB[0][14];
				out += origImg [y*w + (x - 1 + w) % w]*filters_RB[0][11];
				out += origImg [y*w + (x + 1 + w) % w]*filters_RB[0][13];
				out += origImg [((y - 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[0][6];
				out += origImg [((y - 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[0][8];
				out += origImg [((y + 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[0][16];
				out += origImg [((y + 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[0][18];
				return (int) Math.max(out, 0);
			}
			// Red lies above and below this pixel, so the vertical kernel gives those two
			// neighbours 4/8 each.
			case 2: {
				float out = 0.0f;
				out += origImg [((y - 2 + h) % h) * w + x] * filters_RB[1][2];
				out += origImg [((y + 2 + h) % h) * w + x] * filters_RB[1][22];
				out += origImg [(y*w) + x] * filters_RB[1][12];
				out += origImg [y*w + (x - 2 + w) % w] * filters_RB[1][10];
				out += origImg [y*w + (x + 2 + w) % w] * filters_RB[1][14];
				out += origImg [((y - 1 + h) % h)*w + x]*filters_RB[1][7];
				out += origImg [((y + 1 + h) % h)*w + x]*filters_RB[1][17];
				out += origImg [((y - 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[1][6];
				out += origImg [((y - 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[1][8];
				out += origImg [((y + 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[1][16];
				out += origImg [((y + 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[1][18];
				return (int) Math.max(out, 0);
			}
			default: { return 0; }
		}
	}

	private int computeBlue(int x, int y) {
		int w = raw.getWidth();
		int h = raw.getHeight();
		IntPoint redOffset = raw.getBayerPattern().getRedOffset();
		short [] origImg = raw.asOriginalShortArray();
		x = x + cropArea.getX();
		y = y + cropArea.getY();
		// Blue is offset by one from red on both axes, so with red offset (0,0) blue sits at
		// (1,1), and computeRed's phase numbering and kernels apply unchanged.
		switch ( (((y % 2) + (redOffset.getY() + 1)) % 2) * 2 +
				 (((x % 2) + (redOffset.getX() + 1)) % 2) ) {
			case 0: { return origImg [y*w + x]; }
			case 3: {
				float out = 0.0f;
				out += origImg [((y - 2 + h) % h) * w + x] * filters_RB[2][2];
				out += origImg [((y + 2 + h) % h) * w + x] * filters_RB[2][22];
				out += origImg [(y*w) + x] * filters_RB[2][12];
				out += origImg [y*w + (x - 2 + w) % w] * filters_RB[2][10];
				out += origImg [y*w + (x + 2 + w) % w] * filters_RB[2][14];
				out += origImg [((y - 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[2][6];
				out += origImg [((y - 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[2][8];
				out += origImg [((y + 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[2][16];
				out += origImg [((y + 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[2][18];
				return (int) Math.max(out, 0);
			}
			case 1: {
				float out = 0.0f;
				out += origImg [((y - 2 + h) % h) * w + x] * filters_RB[0][2];
				out += origImg [((y + 2 + h) % h) * w + x] * filters_RB[0][22];
				out += origImg [(y*w) + x] * filters_RB[0][12];
				out += origImg [y*w + (x - 2 + w) % w] * filters_RB[0][10];
				out += origImg [y*w + (x + 2 + w) % w] * filters_RB[0][14];
				out += origImg [y*w + (x - 1 + w) % w]*filters_RB[0][11];
				out += origImg [y*w + (x + 1 + w) % w]*filters_RB[0][13];
				out += origImg [((y - 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[0][6];
				out += origImg [((y - 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[0][8];
				out += origImg [((y + 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[0][16];
				out += origImg [((y + 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[0][18];
				return (int) Math.max(out, 0);
			}
			case 2: {
				float out = 0.0f;
				out += origImg [((y - 2 + h) % h) * w + x] * filters_RB[1][2];
				out += origImg [((y + 2 + h) % h) * w + x] * filters_RB[1][22];
				out += origImg [(y*w) + x] * filters_RB[1][12];
				out += origImg [y*w + (x - 2 + w) % w] * filters_RB[1][10];
				out += origImg [y*w + (x + 2 + w) % w] * filters_RB[1][14];
				out += origImg [((y - 1 + h) % h)*w + x]*filters_RB[1][7];
				out += origImg [((y + 1 + h) % h)*w + x]*filters_RB[1][17];
				out += origImg [((y - 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[1][6];
				out += origImg [((y - 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[1][8];
				out += origImg [((y + 1 + h) % h)*w + (x - 1 + w) % w]*filters_RB[1][16];
				out += origImg [((y + 1 + h) % h)*w + (x + 1 + w) % w]*filters_RB[1][18];
				return (int) Math.max(out, 0);
			}
			default: { return 0; }
		}
	}


	private int computeGreen(int x, int y) {
		int w = raw.getWidth();
		int h = raw.getHeight();
		IntPoint redOffset = raw.getBayerPattern().getRedOffset();
		short [] origImg = raw.asOriginalShortArray();
		x = x + cropArea.getX();
		y = y + cropArea.getY();
		int diagOffsetY = (((y % 2) + redOffset.getY()) % 2);
		int diagOffsetX = (((x % 2) + redOffset.getX()) % 2);
		// Green sites are those where exactly one axis matches red's parity, for example (1,0) and
		// (0,1) for red offset (0,0); their raw value is returned as is.
		if ( diagOffsetX != diagOffsetY ) {
			return origImg [y*w + x];
		} else {
			// At red and blue sites, this kernel weights the four direct neighbours 2/8, the
			// centre 4/8 and the four pixels two steps away -1/8.
			float out = 0.0f;
			out += origImg [((y - 2 + h) % h) * w + x] * filter_G[2];
			out += origImg [((y - 1 + h) % h) * w + x] * filter_G[7];
			out += origImg [((y + 1 + h) % h) * w + x] * filter_G[17];
			out += origImg [((y + 2 + h) % h) * w + x] * filter_G[22];
			out += origImg [(y*w) + x] * filter_G[12];
			out += origImg [y*w + (x - 2 + w) % w] * filter_G[10];
			out += origImg [y*w + (x - 1 + w) % w] * filter_G[11];
			out += origImg [y*w + (x + 1 + w) % w] * filter_G[13];
			out += origImg [y*w + (x + 2 + w) % w] * filter_G[14];
			return (int) Math.max(out, 0);
		}
	}


	private void createDemosaicingFilters() {
		synchronized (filters_RB) {
		// Checked inside the lock, so any constructor after the first finds the kernels already
		// built and returns.
		if (filter_G != null) {
			return;
		}
		filter_G = new float [] { 0,  0, -1, 0,  0,
				0,  0, 2, 0,  0,
				-1,  2, 4, 2,  -1,
				0,  0, 2, 0,  0,
				0,  0, -1, 0,  0};

		// R and B at green pixels, from horizontal neighbours
	    filters_RB[0] = new float [] { 0,  0, 1/2f, 0,  0,
								    0,  -1,  0,   -1,  0,
								   -1,  4,  5,    4, -1,
								    0,  -1,  0,   -1,  0,
								    0,  0, 1/2f, 0,  0};

		// R and B at green pixels, from vertical neighbours
	    filters_RB[1] = new float [] { 0,  0, -1, 0,  0,
								    0,  -1, 4, -1,  0,
								   0.5f,  0,  5,    0, 0.5f,
								    0,  -1,  4,    -1,  0,
								    0,  0, -1, 0,  0 };

	    // R at blue pixels and B at red pixels
	    filters_RB[2] = new float [] { 0,  0, -3/2f, 0,  0,
									   0,  2, 0,    2,  0,
								      -3/2f,  0, 6,    0, -3/2f,
									   0,  2, 0,    2,  0,
									   0,  0, -3/2f, 0,  0 };

	    // Each kernel's weights sum to 8 (for filter_G, 4 + 4*2 - 4 = 8), so after this division a
	    // flat patch of value v comes back as v. The loop uses the length 25 for all four arrays.
	    for (int i = 0; i < filters_RB[0].length; ++i) {
	    	filter_G[i] /= 8f;
	    	filters_RB[0][i] /= 8f;
	    	filters_RB[1][i] /= 8f;
	    	filters_RB[2][i] /= 8f;
	    }
		}
	}

	@Override
	public boolean isMadeOf2x2UniformBlocs() {
		// Every output pixel is interpolated from its own neighbourhood, so 2x2 blocks are not
		// uniform.
		return false;
	}
}
