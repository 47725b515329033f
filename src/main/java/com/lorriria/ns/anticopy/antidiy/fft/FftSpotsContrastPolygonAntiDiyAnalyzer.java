package com.lorriria.ns.anticopy.antidiy.fft;

import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyArea;
import com.lorriria.ns.stamp.AntiCopyChecker;

import java.util.PriorityQueue;

/**
 * Looks for the halftone screen's peak where the area's lpi and orientation put it: inside the
 * polygon that lpi +/- lpiDelta (a fraction of lpi) and orientation +/- orientDelta (degrees)
 * bound in the spectrum. The score is the highest neighbourhood contrast inside that polygon over
 * the mean contrast of the most contrasted spots outside it; with dualPeak, the full spectrum also
 * holds the peak of the perpendicular screen direction, and the weaker of the two polygons counts.
 * Orientation is measured from the sampled image's x axis towards its y axis.
 */
public enum FftSpotsContrastPolygonAntiDiyAnalyzer implements FftResultAntiDiyAnalyzer {

	INSTANCE;

	private static final float INCH_IN_MILLIMETERS = 25.4f;
	private static final int NEIGHBORHOOD_RADIUS = 8;
	private static final int NR_OF_SPOTS_IN_TOP_N = 10;
	private static final int FFT_IGNORE_IF_COORDINATE_BELOW = 6;

	@Override
	public AntiCopyChecker.AntiCopyCheckerResult analyzeFftResultForArea(float[] fftResult, AntiDiyArea area, String antiCopyName, float lpiDelta, float orientDelta, float polyThreshold, boolean dualPeak) {
		// The spectrum must be square, sideLength by sideLength; e.g. 65536 values give 256.
		int sideLength = (int) Math.sqrt(fftResult.length);
		// rows of negative vertical frequencies are only filled in the full spectrum
		int rows = dualPeak ? sideLength : sideLength / 2;
		// the screen period in samples gives the peak's distance to the origin of the spectrum
		float peakRadius = sideLength * area.getSamplingDistanceInMillimeters() * area.getLpi() / INCH_IN_MILLIMETERS;
		// Folded into [0, 90): -30 gives 60 and 120 gives 30. The peak then lies in the
		// non-negative rows that the half spectrum fills.
		float peakAngle = ((area.getOrientation() % 90) + 90) % 90;
		float[] contrasts = getNeighbourhoodContrasts(fftResult, sideLength, rows);
		float score = getPolygonScore(contrasts, sideLength, rows, peakRadius, lpiDelta, peakAngle, orientDelta);
		if (dualPeak) {
			// The perpendicular peak sits at peakAngle - 90, in the negative-frequency rows. Both
			// peaks must stand out, so the smaller score is kept.
			score = Math.min(score, getPolygonScore(contrasts, sideLength, rows, peakRadius, lpiDelta, peakAngle - 90, orientDelta));
		}
		// A score equal to the threshold counts as COPY.
		AntiCopyChecker.CopyStatus copyStatus = score > polyThreshold ? AntiCopyChecker.CopyStatus.ORIGINAL : AntiCopyChecker.CopyStatus.COPY;
		return new AntiCopyChecker.AntiCopyCheckerResult(antiCopyName, copyStatus, area.getName(), score, polyThreshold, "");
	}

	/**
	 * Each filled spot's value over the mean of its neighbours (its own row and column left out);
	 * 0 for the low frequencies near the origin.
	 */
	private float[] getNeighbourhoodContrasts(float[] fft, int sideLength, int rows) {
		int columns = sideLength / 2;
		float[] contrasts = new float[fft.length];
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				if (x < FFT_IGNORE_IF_COORDINATE_BELOW && Math.abs(verticalFrequency(y, sideLength)) < FFT_IGNORE_IF_COORDINATE_BELOW) {
					continue;
				}
				float sum = 0;
				int count = 0;
				for (int ny = Math.max(0, y - NEIGHBORHOOD_RADIUS); ny <= Math.min(rows - 1, y + NEIGHBORHOOD_RADIUS); ny++) {
					for (int nx = Math.max(0, x - NEIGHBORHOOD_RADIUS); nx <= Math.min(columns - 1, x + NEIGHBORHOOD_RADIUS); nx++) {
						if (nx != x && ny != y) {
							sum += fft[ny * sideLength + nx];
							count++;
						}
					}
				}
				// A zero or negative neighbour sum gives contrast 0 instead of a division.
				contrasts[y * sideLength + x] = sum > 0 ? fft[y * sideLength + x] * count / sum : 0;
			}
		}
		return contrasts;
	}

	private float getPolygonScore(float[] contrasts, int sideLength, int rows, float peakRadius, float lpiDelta, float peakAngle, float orientDelta) {
		float maxContrastInside = 0;
		// A min-heap capped at 10: poll drops the smallest, so the ten largest outside contrasts
		// remain.
		PriorityQueue<Float> topOutside = new PriorityQueue<>();
		for (int y = 0; y < rows; y++) {
			int fy = verticalFrequency(y, sideLength);
			for (int x = 0; x < sideLength / 2; x++) {
				float contrast = contrasts[y * sideLength + x];
				float radius = (float) Math.hypot(x, fy);
				// x is never negative, so the angle lies in [-90, 90].
				float angle = (float) Math.toDegrees(Math.atan2(fy, x));
				// The radial band is relative: with peakRadius 40 and lpiDelta 0.1, radii 36 to 44
				// count.
				if (Math.abs(radius - peakRadius) <= lpiDelta * peakRadius && Math.abs(angle - peakAngle) <= orientDelta) {
					maxContrastInside = Math.max(maxContrastInside, contrast);
				} else {
					topOutside.add(contrast);
					if (topOutside.size() > NR_OF_SPOTS_IN_TOP_N) {
						topOutside.poll();
					}
				}
			}
		}
		float sumOutside = 0;
		for (float contrast : topOutside) {
			sumOutside += contrast;
		}
		// With no positive outside contrast the score is 0.
		return sumOutside > 0 ? maxContrastInside * topOutside.size() / sumOutside : 0;
	}

	private static int verticalFrequency(int row, int sideLength) {
		// Rows from sideLength / 2 up wrap to negative frequencies; with 256, row 200 is -56.
		return row < sideLength / 2 ? row : row - sideLength;
	}
}
