/*
 * Builds, from one RGB image, the pixel count of each hue-saturation-lightness bin and the average
 * RGB color of each bin, all fixed in the constructor. findPeaks then keeps the bins that beat
 * every neighbour within a settable radius by a settable margin, sorts them by decreasing count
 * and caches them. Changing the radius or the margin clears that cache. reorderPeaks can permute
 * the cache only after findPeaks has filled it.
 */
package com.lorriria.ns.image.measure;

import com.lorriria.common.math.Maths;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.color.Colorimetry;
import com.lorriria.ns.image.color.HSL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NOTE: uses the complete set of colorimetry hues, saturations and lightnesses (no selective binnings).
 *
 */
public class ColorHistogram {

	private static final Logger LOGGER = LoggerFactory.getLogger(ColorHistogram.class);

	/**
	 * The hue categories number.
	 */
	public static final int HUE_BINS_NUMBER = Colorimetry.Hue.valuesNumber();
	/**
	 * The saturation categories number.
	 */
	public static final int SATURATION_BINS_NUMBER = Colorimetry.Saturation.valuesNumber();
	/**
	 * The lightness categories number.
	 */
	public static final int LIGHTNESS_BINS_NUMBER = Colorimetry.Lightness.valuesNumber();
	/**
	 * The total HSL categories number.
	 */
	public static final int TOTAL_BINS_NUMBER = HUE_BINS_NUMBER * SATURATION_BINS_NUMBER * LIGHTNESS_BINS_NUMBER;

	//
	// data fields
	//

	private final long[] histogram = new long[TOTAL_BINS_NUMBER];

	/**
	 * Packed 0xRRGGBB average for each bin, indexed like histogram; bins with no pixels keep 0.
	 */
	private final int[] averageRGB = new int[TOTAL_BINS_NUMBER];

	/**
	 * Peak search radius in hue, saturation and lightness bins. The setter keeps it at 1 or more,
	 * so every bin has at least its two hue neighbours to compare against.
	 */
	private final int[] peakHSLNeighborhood = { 1, 1, 1 };

	/**
	 * Margin by which a bin must exceed its largest neighbour to count as a peak; because it is at
	 * least 1, an empty bin is never a peak.
	 */
	private int peakDeltaValue = 1;

	/**
	 * Full sorted peak list, or null until findPeaks runs and again after a setting changes; the
	 * peak cap is applied only to returned copies.
	 */
	private Peak[] foundPeaksCache = null;
	private boolean isReorderedFoundPeaksCache = false;

	//
	// image metrics fields
	//

	private final int imageWidth;
	private final int imageHeight;

	//
	// immutable fields
	//

	private final int maxColorPeaksNumber;

	private final long pixelsNumber;

	//
	// constructors
	//

	public ColorHistogram(RGBImage rgbImage, int maxColorPeaksToFind) {

		final int w = rgbImage.getWidth();
		final int h = rgbImage.getHeight();
		// Rejecting empty images keeps pixelsNumber at 1 or more, and the normalizing getters
		// divide by it.
		if (w < 1 || h < 1) {
			throw new IllegalArgumentException("empty image");
		}
		imageWidth = w;
		imageHeight = h;

		// maxColorPeaks < 1 means all colors
		maxColorPeaksNumber = maxColorPeaksToFind < 1 ? -1 : maxColorPeaksToFind;

		final long[] redColors = new long[TOTAL_BINS_NUMBER];
		final long[] greenColors = new long[TOTAL_BINS_NUMBER];
		final long[] blueColors = new long[TOTAL_BINS_NUMBER];

		long pixelsCount = 0L;

		// Histogram is built in HSL space.

		for (int y = 0; y < h; ++y) {
			for (int x = 0; x < w; ++x) {
				final int red = rgbImage.getRed(x, y);
				final int green = rgbImage.getGreen(x, y);
				final int blue = rgbImage.getBlue(x, y);
				// The three hsl entries are mapped to their Colorimetry categories, and the three
				// ordinals select one flat bin.
				final int[] hsl = HSL.rgbToHsl(red, green, blue);

				final Colorimetry.Hue hue = Colorimetry.Hue.valueOf(hsl[0]);
				final Colorimetry.Saturation saturation = Colorimetry.Saturation.valueOf(hsl[1]);
				final Colorimetry.Lightness lightness = Colorimetry.Lightness.valueOf(hsl[2]);

				final int index = indexOf(hue.ordinal(), saturation.ordinal(), lightness.ordinal());

				histogram[index]++; // bin count
				redColors[index] += red; // bin red sum
				greenColors[index] += green; // bin green sum
				blueColors[index] += blue; // bin blue sum

				pixelsCount++;
			}
		}

		// per-bin average colors

		for (int index = 0; index < averageRGB.length; index++) {

			// Averages use integer division and truncate: a bin with two pixels of red 10 and 13
			// gets red 11.
			long binWeight = histogram[index];
			if (binWeight > 0) {
				int averageRed = (int) (redColors[index] / binWeight);
				int averageGreen = (int) (greenColors[index] / binWeight);
				int averageBlue = (int) (blueColors[index] / binWeight);

				// constrain each channel to the 8-bit range
				averageRGB[index] = ((Maths.constrained(averageRed, 0, 255)) << 16)
						| ((Maths.constrained(averageGreen, 0, 255)) << 8)
						| (Maths.constrained(averageBlue, 0, 255));
			}
		}

		long total = 0L;
		pixelsNumber = pixelsCount;
		for (int index = 0; index < histogram.length; ++index) {
			total += histogram[index];
		}

		// check
		int shouldBePixels = w * h;
		// Each pixel adds one to exactly one bin, so both the bin total and the scan count must
		// equal width times height, or construction fails.
		if (total != pixelsNumber || shouldBePixels != pixelsNumber) {

			throw new IllegalArgumentException(w + " x " + h + " = " + shouldBePixels
					+ " Image pixel count mismatch: " + pixelsNumber + ", " + total);
		}
	}

	//
	// getters and setters
	//

	public static int getHueBinsNumber() {
		return HUE_BINS_NUMBER;
	}

	public static int getSaturationBinsNumber() {
		return SATURATION_BINS_NUMBER;
	}

	public static int getLightnessBinsNumber() {
		return LIGHTNESS_BINS_NUMBER;
	}

	public static int getTotalBinsNumber() {
		return TOTAL_BINS_NUMBER;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public long getPixelsNumber() {
		return pixelsNumber;
	}

	//
	// histogram info
	//

	public long getHistogramAt(int i_hue, int i_sat, int i_light) {
		// Hue may be out of range because indexOf reduces it, but saturation and lightness must
		// already lie within their bin counts.
		return histogram[indexOf(i_hue, i_sat, i_light)];
	}

	public double getNormalizedHistogramAt(int i_hue, int i_sat, int i_light) {
		// Fraction of all pixels that fall in the bin, e.g. 25 of 100 pixels gives 0.25.
		return histogram[indexOf(i_hue, i_sat, i_light)] / (double) pixelsNumber;
	}

	public long[] getHistogram() {

		return Arrays.copyOf(histogram, histogram.length);
	}

	public double[] getNormalizedHistogram() {

		// normalize
		double[] normalizedHistogram = new double[histogram.length];
		for (int index = 0; index < TOTAL_BINS_NUMBER; ++index) {
			normalizedHistogram[index] = histogram[index] / (double) pixelsNumber;
		}
		return normalizedHistogram;
	}

	public int getAverageRGBAt(int i_hue, int i_sat, int i_light) {
		return averageRGB[indexOf(i_hue, i_sat, i_light)];
	}

	public int[] getAverageRGB() {
		return Arrays.copyOf(averageRGB, averageRGB.length);
	}

	/**
	 * Returns the bin's average as a packed HSL value, in the layout that Peak's getters unpack:
	 * hue in bits 16 to 23, saturation in 8 to 15 and lightness in 0 to 7.
	 */
	public int getAverageHSLAt(int i_hue, int i_sat, int i_light) {
		return HSL.rgbToHsl(averageRGB[indexOf(i_hue, i_sat, i_light)]);
	}

	public int[] getAverageHSL() {
		int[] averageHSL = new int[averageRGB.length];
		for (int index = 0; index < averageRGB.length; ++index) {
			averageHSL[index] = HSL.rgbToHsl(averageRGB[index]);
		}
		return averageHSL;
	}

	//
	// peak info (cached search)
	//

	public synchronized void setPeakHSLNeighborhood(int hueNeighborhood, int saturationNeighborhood,
			int lightnessNeighborhood) {
		final int tol = 1; // BEWARE: must be >= 1
		// Raising the radii to 1 ensures that maxOfNeighbors is always set by at least one real
		// neighbour. Cached peaks depend on these radii.
		this.peakHSLNeighborhood[0] = Math.max(hueNeighborhood, tol);
		this.peakHSLNeighborhood[1] = Math.max(saturationNeighborhood, tol);
		this.peakHSLNeighborhood[2] = Math.max(lightnessNeighborhood, tol);

		// invalidate cache
		foundPeaksCache = null;
		isReorderedFoundPeaksCache = false;
	}

	public synchronized int[] getPeakHSLNeighborhood() {
		return Arrays.copyOf(peakHSLNeighborhood, peakHSLNeighborhood.length);
	}

	public synchronized void setPeakDeltaValue(int peakDeltaValue) {

		final int tol = 1; // BEWARE: must be >= 1
		this.peakDeltaValue = Math.max(peakDeltaValue, tol);

		// invalidate cache
		foundPeaksCache = null;
		isReorderedFoundPeaksCache = false;
	}

	public synchronized int getPeakDeltaValue() {
		return peakDeltaValue;
	}

	public int getMaxColorPeaksNumber() {
		return maxColorPeaksNumber;
	}

	public synchronized Peak[] findPeaks() {

		// local variables
		int _maxColorPeaksNumber = this.maxColorPeaksNumber < 1 ? Integer.MAX_VALUE : this.maxColorPeaksNumber;

		// early return on cached result
		if (foundPeaksCache != null) {

			// The cache is reused as it stands, so after reorderPeaks the peaks come back in the
			// reordered sequence, not by magnitude.
			int limit = Math.min(_maxColorPeaksNumber, foundPeaksCache.length);
			return Arrays.copyOf(foundPeaksCache, limit);
		}

		// local variables (unpacking)
		int hNeighborhood = this.peakHSLNeighborhood[0];
		int sNeighborhood = this.peakHSLNeighborhood[1];
		int lNeighborhood = this.peakHSLNeighborhood[2];
		int deltaTolerance = this.peakDeltaValue;

		// start working vector
		List<Peak> peaks = new ArrayList<Peak>();

		// find peaks

		for (int i_hue = 0; i_hue < HUE_BINS_NUMBER; ++i_hue) {
			for (int i_sat = 0; i_sat < SATURATION_BINS_NUMBER; ++i_sat) {
				for (int i_light = 0; i_light < LIGHTNESS_BINS_NUMBER; ++i_light) {

					long val = histogram[indexOf(i_hue, i_sat, i_light)];
					long maxOfNeighbors = Long.MIN_VALUE;

					// Hue neighbours are not clamped the way saturation and lightness are; indexOf
					// passes them through Maths.circular with the hue bin count. Radius 1 on all
					// three axes compares a bin with up to 26 others.
					for (int n_hue = i_hue - hNeighborhood; n_hue <= i_hue + hNeighborhood; ++n_hue) {
						for (int n_sat = Math.max(i_sat - sNeighborhood, 0); n_sat <= Math.min(i_sat
								+ sNeighborhood, SATURATION_BINS_NUMBER - 1); ++n_sat) {
							for (int n_light = Math.max(i_light - lNeighborhood, 0); n_light <= Math.min(i_light
									+ lNeighborhood, LIGHTNESS_BINS_NUMBER - 1); ++n_light) {

								// ignore central point
								if (n_hue != i_hue || n_sat != i_sat || n_light != i_light) {

									// ignore out of region neighbors
									long nVal = (n_sat < 0 || n_sat >= SATURATION_BINS_NUMBER || n_light < 0 || n_light >= LIGHTNESS_BINS_NUMBER) ? 0L
											: histogram[indexOf(n_hue, n_sat, n_light)];

									if (nVal > maxOfNeighbors) {
										maxOfNeighbors = nVal;
									}
								}
							}
						}
					}

					// E.g. a bin of 50 with a largest neighbour of 49 is a peak with margin 1 but
					// not with margin 2, and a bin that ties a neighbour is never a peak.
					if (val >= (maxOfNeighbors + deltaTolerance)) {
						// add peak
						peaks.add(new Peak(i_hue, i_sat, i_light, val, averageRGB[indexOf(i_hue, i_sat, i_light)]));
					}
				}
			}
		}

		// sort by decreasing magnitude
		Collections.sort(peaks, Collections.reverseOrder());

		// cache results
		foundPeaksCache = peaks.toArray(new Peak[0]);
		isReorderedFoundPeaksCache = false;

		// Collections.sort is stable, so peaks with equal counts keep their scan order. The cap
		// then keeps the largest peaks, or all of them when the cap was below 1.
		int limit = Math.min(_maxColorPeaksNumber, foundPeaksCache.length);
		return Arrays.copyOf(foundPeaksCache, limit);
	}

	/**
	 * Entry k of permutations gives the position, in the current cached order, of the peak to put
	 * at k. E.g. cache A, B, C with {2, 0} becomes C, A, B, because peaks that are not named are
	 * appended in their old order. Returns false before any findPeaks; otherwise it returns the
	 * reordered flag, which stays true after an earlier reorder even when this call moves nothing.
	 */
	public synchronized boolean reorderPeaks(int[] permutations) {

		// local variables
		int _maxColorPeaksNumber = this.maxColorPeaksNumber < 1 ? Integer.MAX_VALUE : this.maxColorPeaksNumber;

		// early return when no peaks were found yet
		if (foundPeaksCache == null) {

			return false;
		}

		List<Peak> sourcePeaks = new ArrayList<Peak>();
		for (Peak sourcePeak : foundPeaksCache) {
			sourcePeaks.add(sourcePeak);
		}

		// start working vector
		List<Peak> destPeaks = new ArrayList<Peak>();

		// permute

		boolean reorderedPeakSequence = false;
		for (int index = 0; index < permutations.length; ++index) {

			int permutedIndex = permutations[index];
			// Indices are checked against the cap, not against the cached count. With a cap of 5
			// and 3 cached peaks, 4 is skipped below and 5 throws. A throw comes before the
			// update, so the cache stays unchanged.
			if (permutedIndex < 0 || permutedIndex >= _maxColorPeaksNumber) {
				throw new IllegalArgumentException("out-of-range permutation[" + index + "]: " + permutations[index]
						+ ", expected in [0, " + (_maxColorPeaksNumber - 1) + "]");
			}

			if (permutedIndex >= sourcePeaks.size()) {
				// IGNORE: peak is not in current source set
				continue; // for loop
			}

			// check for duplicates
			for (int idup = 0; idup < index; ++idup) {
				// Peaks stay in sourcePeaks while moving, so each index refers to the order
				// before this call.
				if (permutations[idup] == permutations[index]) {
					throw new IllegalArgumentException("duplicate permutation[" + idup + "], permutation[" + index
							+ "]: " + permutations[index]);

				}
			}

			// move
			destPeaks.add(sourcePeaks.get(permutations[index]));
			if (permutations[index] != index) {
				reorderedPeakSequence = true;
			}
		}

		// update
		if (reorderedPeakSequence == true) {
			for (Peak sourcePeak : sourcePeaks) {
				// Peak inherits identity equality, so each cached peak that was not yet placed is
				// appended exactly once.
				if (!destPeaks.contains(sourcePeak)) {
					destPeaks.add(sourcePeak);
				}
			}
			foundPeaksCache = destPeaks.toArray(new Peak[0]);
			isReorderedFoundPeaksCache = true;
		}
		return isReorderedFoundPeaksCache;
	}

	public boolean isReorderedPeakSequence() {
		return isReorderedFoundPeaksCache;
	}

	//
	// peak inner class
	//

	static public class Peak implements Comparable {

		public final int i_hue;
		public final int i_saturation;
		public final int i_lightness;
		public final long magnitude;
		public final int averageRGB;

		private Peak(int i_hue, int i_saturation, int i_lightness, long magnitude, int averageRGB) {
			super();
			this.i_hue = i_hue;
			this.i_saturation = i_saturation;
			this.i_lightness = i_lightness;
			this.magnitude = magnitude;
			this.averageRGB = averageRGB;
		}

		public int i_hue() {
			return i_hue;
		}

		public int i_saturation() {
			return i_saturation;
		}

		public int i_lightness() {
			return i_lightness;
		}

		public long magnitude() {
			return magnitude;
		}

		public int averageRGB() {
			return averageRGB;
		}

		public int averageHSL() {
			return HSL.rgbToHsl(averageRGB);
		}

		public int getAverageHue() {
			return (HSL.rgbToHsl(averageRGB) >> 16) & 0xff;
		}

		public int getAverageSaturation() {
			return (HSL.rgbToHsl(averageRGB) >> 8) & 0xff;
		}

		public int getAverageLightness() {
			return (HSL.rgbToHsl(averageRGB)) & 0xff;
		}

		@Override
		public int compareTo(Object other) {
			int result = -1; // other is null or not a peak

			if (other != null && other.getClass() == Peak.class) {
				Peak otherPeak = (Peak) other;
				// Compares by magnitude only, so different bins with equal counts compare as 0,
				// and a null or non-Peak argument gives -1 instead of an exception.
				result = (this.magnitude >= otherPeak.magnitude ? ((this.magnitude > otherPeak.magnitude) ? 1 : 0)
						: -1);
			}
			return result;
		}
	}

	//
	// internals
	//

	public static final int indexOf(int i_hue, int i_saturation, int i_lightness) {
		// Hue varies fastest, then saturation, then lightness: hue 2, saturation 1, lightness 0
		// maps to 2 + HUE_BINS_NUMBER.
		return Maths.circular(i_hue, HUE_BINS_NUMBER) + (((i_lightness * SATURATION_BINS_NUMBER) + i_saturation) * HUE_BINS_NUMBER);
	}
}
