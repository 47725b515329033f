/*
 * Scores the focus of a rectangular region of a grayscale image by counting short intensity
 * reversals along every row and every column, and fails the check when the score is below a
 * configured minimum. check records the configuration in the metrics, then calls computeSharpness,
 * which feeds each row into vH and each column into vV through accumulatePeaks before combining
 * the two histograms into one score. vH and vV are instance fields that are reallocated and
 * rewritten on each computeSharpness call. The duration metric is recorded even when the
 * computation throws.
 */
package com.lorriria.ns.validating.checker.provided;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.stamp.CheckFailure;
import com.lorriria.ns.stamp.CheckerResult;
import com.lorriria.ns.validation.SharpnessCheckerConfig;

import java.security.InvalidParameterException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiracSharpnessChecker {

    private final static Logger log = LoggerFactory.getLogger(DiracSharpnessChecker.class.getName());

    /**
     * Histogram over row profiles: index n counts direction reversals that ended a run of n+1
     * same-direction steps; vV holds the same for column profiles.
     */
    private float[] vH;
    private float[] vV;
    private final float minFocus;
    private final int noiseThreshold;
    private final int peakMinSize;
    private final int peakMaxSize;

    private DiracSharpnessChecker(final float minFocus, final int noiseThreshold, final int peakMinSize, final int peakMaxSize) {
        this.minFocus = minFocus;
        this.noiseThreshold = noiseThreshold;
        // With these values computeSharpness sums only bins 1 and 2, that is, reversals after runs
        // of two or three steps.
        this.peakMinSize = 1;
        this.peakMaxSize = 3;
    }

    /**
     * Picks the minimum sharpness that matches inverseImage from the config; peak sizes are passed
     * as 1 and 3.
     */
    public static DiracSharpnessChecker create(final SharpnessCheckerConfig sharpnessCheckerConfig, boolean inverseImage) {
        return new DiracSharpnessChecker(sharpnessCheckerConfig.getResultantMinSharpness(inverseImage),
                sharpnessCheckerConfig.getNoiseThreshold(), 1, 3);
    }

    /**
     * Marks each step of the profile as rising, falling or flat, using noiseThreshold as a dead
     * band, and adds one to peaks[k] at each reversal, where k is the length of the run that just
     * ended minus one. For example, with threshold 5, the profile 10,20,30,20 rises twice and then
     * falls, so peaks[1] gains 1. k is at most array.length - 2, so it fits when peaks is at least
     * as long as array. The array is updated in place and returned.
     */
    private float[] accumulatePeaks(int[] array, float[] peaks) {

        int previousValue = array[0];
        int previousSlope = 0;
        int similarityBetweenPreviousSlopeSize = 0;

        for (int i = 1; i < array.length; i++) {
            int crtValue = array[i];
            int crtSlope = 0;

            int dif = crtValue - previousValue;
            if (dif > this.noiseThreshold) {
                crtSlope = 1;
            }
            // A step whose size equals the threshold counts as flat.
            if (dif < -this.noiseThreshold) {
                crtSlope = -1;
            }

            if (previousSlope == 1 && crtSlope == 1) {
                similarityBetweenPreviousSlopeSize++;
            }
            if (previousSlope == -1 && crtSlope == -1) {
                similarityBetweenPreviousSlopeSize++;
            }

            if (previousSlope == -1 && crtSlope == 1) {
                peaks[similarityBetweenPreviousSlopeSize] += 1.0F;
                similarityBetweenPreviousSlopeSize = 0;
            }
            if (previousSlope == 1 && crtSlope == -1) {
                peaks[similarityBetweenPreviousSlopeSize] += 1.0F;
                similarityBetweenPreviousSlopeSize = 0;
            }

            // refresh memory
            if (crtSlope != 0) {
                previousSlope = crtSlope;
            }

            previousValue = crtValue;
        }

        return peaks;
    }

    /**
     * Allocates fresh histograms on each call, so results from an earlier region do not carry
     * over.
     */
    private float computeSharpness(final MonochromeImage image, final IntRectangle roi) {
        vH = new float[roi.getWidth()];
        vV = new float[roi.getHeight()];
        Arrays.fill(vH, 0.0F);
        Arrays.fill(vV, 0.0F);

        for (int y = 0; y < roi.getHeight(); y++) {

            int[] vp = new int[roi.getWidth()];
            for (int x = 0; x < roi.getWidth(); x++) {
                vp[x] = image.getValue(roi.getX() + x, roi.getY() + y);
            }

            vH = accumulatePeaks(vp, vH);
        }

        for (int x = 0; x < roi.getWidth(); x++) {

            int[] vp = new int[roi.getHeight()];
            for (int y = 0; y < roi.getHeight(); y++) {
                vp[y] = image.getValue(roi.getX() + x, roi.getY() + y);
            }

            vV = accumulatePeaks(vp, vV);
        }

        // Scores are normalised to the number of pixel steps in the region. A region one pixel
        // wide or high makes this zero, and the result is infinite or NaN; NaN never compares
        // below minFocus.
        float realArea = (roi.getWidth() - 1) * (roi.getHeight() - 1);
        float focusIndex = 0.0F;
        // Taking the smaller count per bin requires that short peaks occur in both directions. For
        // example, vH[1]=40, vV[1]=25, vH[2]=10 and vV[2]=30 give 25+10=35; over a 101x101 region
        // that is 35*1000/10000 = 3.5.
        for (int i = peakMinSize; i < peakMaxSize; i++) {
            focusIndex += Math.min(vH[i], vV[i]);
        }

        return focusIndex * 1000 / realArea;
    }

    /**
     * Throws InvalidParameterException when roi is null. Otherwise it returns a result that
     * carries the configuration, the focus value and the duration, plus DIRAC_OUT_OF_FOCUS when
     * focus is below minFocus.
     */
    public final CheckerResult check(final MonochromeImage image, final IntRectangle roi) {
        if (roi == null) {
            throw new InvalidParameterException("Missing image roi");
        }

        final long time = System.currentTimeMillis();
        final CheckerResult cr = new CheckerResult();

        // Configuration metrics are written before the computation, so they are present even if it
        // throws.
        cr.getMetrics().putNumber(MetricsKey.image_check_sharpness_dirac_config_minFocus, minFocus);
        cr.getMetrics().putNumber(MetricsKey.image_check_sharpness_dirac_config_noiseThreshold, noiseThreshold);
        cr.getMetrics().putNumber(MetricsKey.image_check_sharpness_dirac_config_peakMinSize, peakMinSize);
        cr.getMetrics().putNumber(MetricsKey.image_check_sharpness_dirac_config_peakMaxSize, peakMaxSize);

        try {
            final float diracSharpness = computeSharpness(image, roi);
            log.debug("check: Dirac Sharpness focus=" + diracSharpness);
            cr.getMetrics().putNumber(MetricsKey.image_check_sharpness_dirac_result_focus, diracSharpness);
            if (diracSharpness < minFocus) {
                cr.addFailure(Reason.DIRAC_OUT_OF_FOCUS);
            }
        } finally {
            cr.getMetrics().putDurationSince(MetricsKey.image_check_sharpness_dirac_duration, time);
        }
        return cr;
    }

    public enum Reason implements CheckFailure {
        DIRAC_OUT_OF_FOCUS
    }

    /**
     * Each key carries a human-readable description that getDescription exposes through
     * Metrics.Key.
     */
    public enum MetricsKey implements Metrics.Key {
        image_check_sharpness_dirac_duration("Duration of dirac-sharpness evaluation [ms]"),
        image_check_sharpness_dirac_config_minFocus("Config: Min acceptable dirac-sharpness value [float]"),
        image_check_sharpness_dirac_config_noiseThreshold(
                "Config: Noise threshold parameter value used by dirac-sharpness evaluation"),
        image_check_sharpness_dirac_config_peakMinSize(
                "Config: Peak min size parameter value used by dirac-sharpness evaluation"),
        image_check_sharpness_dirac_config_peakMaxSize(
                "Config: Peak max size parameter value used by dirac-sharpness evaluation"),
        image_check_sharpness_dirac_result_focus("Measured dirac-sharpness value, as float");

        private final String description;

        MetricsKey(final String description) {
            this.description = description;
        }

        @Override
        public final String getDescription() {
            return description;
        }

    }

}
