/*
 * Decides whether an area looks original or copied from how strongly the brightest FFT magnitudes
 * gather inside that area's spot rectangle. The flat array is read as a square grid, the 100
 * largest values are kept after skipping points in the first six rows or columns, and each kept
 * point is weighted and counted as inside or outside the rectangle. The strongest inside weight
 * divided by the mean weight of all kept points, times 0.3, is the score, and it is tested against
 * a fixed cutoff of 1.0.
 */
package com.lorriria.ns.anticopy.antidiy.fft;

import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyArea;
import com.lorriria.ns.geometry.IntPoint;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.stamp.AntiCopyChecker;

import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.TreeSet;

public enum FftSpotsRatioAntiDiyAnalyzer implements FftResultAntiDiyAnalyzer {
    INSTANCE;

    public static final int FFT_IGNORE_IF_COORDINATE_BELLOW = 6;

    private static final int NR_OF_SPOTS_IN_TOP_N = 100;
    private static final float EMPIRICAL_GENUINENESS_RATIO_FACTOR =
            0.3f; //empirical number to get good enough ratios

    @Override
    public AntiCopyChecker.AntiCopyCheckerResult analyzeFftResultForArea(float[] imageFft, AntiDiyArea area, String uid,
                                                     float originalCutOffScore, float normalCopyCutOffScore,
                                                     float maxScore, boolean oldSquareBox) {
        // Rows are taken as sqrt(length) wide; for example 4096 values give a 64 by 64 grid, where
        // index 130 is x=2, y=2.
        final SortedSet<FftPoint> topNSpots = getTopNSpots(imageFft, (int) Math.sqrt(imageFft.length),
                NR_OF_SPOTS_IN_TOP_N);
        float score = evaluateScoreByContrastOfGivenRectangle(topNSpots, area.getFftSpotRect());
        // Only a score strictly above 1.0 counts as ORIGINAL; a score of exactly 1.0 is COPY.
        AntiCopyChecker.CopyStatus copyStatus = getCopyStatus(score, 1.0f);
        return new AntiCopyChecker.AntiCopyCheckerResult(uid, copyStatus, area.getName(), score, 1.0f, "");
    }

    private AntiCopyChecker.CopyStatus getCopyStatus(float score, float normalCopyCutOffScore) {
        if (score > normalCopyCutOffScore) {
            return AntiCopyChecker.CopyStatus.ORIGINAL;
        } else {
            return AntiCopyChecker.CopyStatus.COPY;
        }
    }

    private float evaluateScoreByContrastOfGivenRectangle(SortedSet<FftPoint> topNSpots, IntRectangle rectangle) {
        SpotsIntensityCounters sic = new SpotsIntensityCounters(topNSpots, rectangle);
        return sic.getGenuinenessRatio();
    }

    private SortedSet<FftPoint> getTopNSpots(float[] fft, int width, int n) {
        final NavigableSet<FftPoint> topNPoints = new TreeSet<FftPoint>();
        //simple selection: keep only the n highest values, dropping the lowest when the set grows too large
        for (int i = 0; i < fft.length; i++) {
            FftPoint fftPoint = new FftPoint(fft[i], i, width);
            // Points with x or y below 6 never enter the ranking, so the first six rows and
            // columns cannot become top spots.
            if (!fftPoint.isAnyCoordinateBellow(FFT_IGNORE_IF_COORDINATE_BELLOW)) {
                topNPoints.add(fftPoint);
                // The set is ascending, so removing first() drops the current smallest and keeps
                // at most n points; a smaller grid yields fewer.
                if (topNPoints.size() > n) {
                    topNPoints.remove(topNPoints.first());
                }
            }
        }
        return topNPoints;
    }

    private static class FftPoint implements Comparable<FftPoint> {
        private final IntPoint coordinates;
        private final float value;

        FftPoint(float value, int index, int width) {
            // Converts the flat index to row-major coordinates: x is the remainder and y the
            // quotient.
            this.coordinates = new IntPoint(index % width, index / width);
            this.value = value;
        }

        public float getValue() {
            return value;
        }

        boolean isInside(IntRectangle rect) {
            return rect.isInside(coordinates.getX(), coordinates.getY());
        }

        boolean isAnyCoordinateBellow(int value) {
            return coordinates.getX() < value || coordinates.getY() < value;
        }

        @Override
        public int compareTo(FftPoint o) {
            // Points with equal values are ordered by their coordinates, so the TreeSet keeps
            // every distinct spot.
            if (o == null) {
                // A non-null point always sorts above null.
                return 1;
            }
            int c = Float.compare(this.getValue(), o.getValue());
            if (c == 0) {
                c = Integer.compare(coordinates.getY(), o.coordinates.getY());
            }
            // Ties on value fall back to y and then x, so only points with identical coordinates
            // are treated as duplicates.
            return c != 0 ? c : Integer.compare(coordinates.getX(), o.coordinates.getX());
        }

    }

    private static class SpotsIntensityCounters {
        private static final double INFINITE_CONTRAST = 1000; //arbitrary large value.
        private int countInside = 0, countOutside = 0;
        private double intensitySumInside = 0, intensitySumOutside = 0;
        /**
         * Stays 0 when no kept point lies inside the rectangle, which makes the ratio and the
         * score 0.
         */
        private double maxIntensityInside = 0;

        SpotsIntensityCounters(SortedSet<FftPoint> topNSpots, IntRectangle rect) {
            //the set is sorted ascending, so first() is the lowest of the top spots
            float maxValue = topNSpots.first().getValue();
            for (FftPoint p : topNSpots) {
                // Weights grow exponentially with value relative to the lowest kept value: that
                // lowest point gets e, about 2.718, and a point twice as strong gets exp(2), about
                // 7.39.
                double val = Math.exp(p.getValue() / maxValue);
                if (p.isInside(rect)) {
                    addInside(val);
                } else {
                    addOutside(val);
                }
            }
        }

        void addInside(double val) {
            countInside++;
            this.intensitySumInside = intensitySumInside + val;
            this.maxIntensityInside = Math.max(maxIntensityInside, val);
        }

        void addOutside(double val) {
            countOutside++;
            this.intensitySumOutside = intensitySumOutside + val;
        }

        float getGenuinenessRatio() {
            double averageIntensity =
                    countInside + countOutside > 0 ? ((intensitySumOutside + intensitySumInside) /
                            (countOutside + countInside)) : 0.0;
            double result = averageIntensity > 0 ? maxIntensityInside / averageIntensity :
                    (maxIntensityInside > 0 ? INFINITE_CONTRAST : 0.0);
            return (float) result * EMPIRICAL_GENUINENESS_RATIO_FACTOR;
        }
    }
}
