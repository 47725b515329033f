/*
 * Judges a decoded symbol from its edge structure. The symbol's four corners are resampled into a
 * fixed 400x400 grid, the contrast is stretched, and Sobel gradients with non-maximum suppression
 * and a mean-based threshold pick out edge pixels. Those pixels are grouped into 8-connected
 * blobs, which yield a count, a mean gradient strength and an edge centroid. checkRgbImage chooses
 * a grayscale channel and calls evaluate, which calls analyzeBlobs and compares the returned
 * BlobResult with ECheckerConfig limits, adding at most one failure. ConvolutionFilters, PeakMap
 * and BlobResult carry intermediate data between these steps.
 */
package com.lorriria.ns.validating.checker.provided;

import com.google.zxing.common.PerspectiveTransform;
import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.grayscaler.BlueGrayscaler;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.image.filter.grayscaler.RedGrayscaler;
import com.lorriria.ns.image.filter.grayscaler.YGrayscaler;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.stamp.CheckFailure;
import com.lorriria.ns.stamp.CheckerResult;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.validation.ECheckerConfig;

import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("all")
public class EChecker {

    private static final Logger log = LoggerFactory.getLogger(EChecker.class.getName());

    /**
     * Holds only the two 3-tap kernels; the convolution itself is static.
     */
    private final ConvolutionFilters filters = new ConvolutionFilters();

    /**
     * Compares blob statistics against config limits. A negative numAllowed, minSharpness,
     * avgDeviationAllowed or maxBinsBelowImgMaxAllowed turns that test off. The four tests are
     * tried in a fixed order, and only the first one that fires adds a failure. All configuration
     * values, the detected count and the duration are recorded in every case.
     */
    private CheckerResult evaluate(final Stamp stamp, final DecodingReport decodingReport, final MonochromeImage image) {

        final long startTs = System.currentTimeMillis();

        // The sampling grid has a fixed size independent of the symbol's size in the image, so
        // pixel-based statistics are rescaled by realMdFactor.
        final IntRectangle imageData = new IntRectangle(0, 0, 400, 400);
        final int dataSideLength = imageData.getWidth();
        float realMdFactor = dataSideLength / decodingReport.getDecodedWidth();

        final ECheckerConfig cfg = stamp.getValidatorConfiguration().getSymbolValidation().getECheck();
        final int minLengthDef = cfg.getMinLength();
        final int numAllowedDef = cfg.getNumAllowed();
        final int minSharpnessDef = cfg.getMinSharpness();
        final int avgDeviationAllowedDef = cfg.getAvgDeviationAllowed();
        final int minBinsBelowImgMaxAllowedDef = cfg.getMinBinsBelowImgMaxAllowed();
        final int maxBinsBelowImgMaxAllowedDef = cfg.getMaxBinsBelowImgMaxAllowed();

        final boolean checkNumAllowed = numAllowedDef >= 0;
        final boolean checkMinSharpness = minSharpnessDef >= 0;
        final boolean checkAvgDeviation = avgDeviationAllowedDef >= 0;
        final boolean checkBinsBelowImgMax = maxBinsBelowImgMaxAllowedDef >= 0;

        // minLength is a percentage of the module size. For example, minLength 150 with module
        // size 8 gives 12, so a blob must hold more than 12 edge pixels to count as detected.
        final float diagonalPixelsLengthTH = minLengthDef * decodingReport.getModuleSize() / 100.0f;
        final BlobResult blobResult = analyzeBlobs(image, decodingReport, imageData, (int) diagonalPixelsLengthTH);
        final int numDetected = blobResult.blobCount;
        // Converts the mean squared gradient into the config's sharpness scale. For example,
        // averageIntensity 250000 with realMdFactor 2 gives 5.0.
        float meanSharpness = blobResult.averageIntensity / 100000.0f * realMdFactor;

        float[] deviation = new float[2];
        // The centroid is in grid-normalised coordinates in [0,1], so these become percent
        // distances from the centre. For example, centroid (0.62, 0.5) gives deviation (12, 0).
        deviation[0] = (float) Math.abs(blobResult.centroid[0] - 0.5);
        deviation[1] = (float) Math.abs(blobResult.centroid[1] - 0.5);

        deviation[0] *= 100;
        deviation[1] *= 100;

        int numPeaks = blobResult.peakCount;

        final CheckerResult cr = new CheckerResult();
        final boolean isSharpnessLowerTh = meanSharpness < minSharpnessDef;
        final boolean isNumDetectedUpperTh = numDetected > numAllowedDef;
        final boolean isDeviationUpperTh = deviation[0] > avgDeviationAllowedDef || deviation[1] > avgDeviationAllowedDef;

        // The bins test is gated only by the max limit; when it is enabled, the min limit is
        // applied as well.
        if ((numPeaks < minBinsBelowImgMaxAllowedDef || numPeaks > maxBinsBelowImgMaxAllowedDef)
                && checkBinsBelowImgMax) {
            cr.addFailure(Reason.E_TORCH_ON_CODE);
        } else if (isDeviationUpperTh && checkAvgDeviation) {
            cr.addFailure(Reason.E_TORCH_ON_CODE);
        } else if (isSharpnessLowerTh && checkMinSharpness) {
            cr.addFailure(Reason.E_NOT_SHARP_ENOUGH);
        } else if (isNumDetectedUpperTh && checkNumAllowed) {
            // Too many detected blobs is reported through the anticopy failure channel, not as an
            // ordinary failure.
            cr.addAnticopyFailure(Reason.E_TOO_MANY_DETECTED);
        }

        // Metrics information
        cr.getMetrics().putNumber(MetricsKey.image_check_e_config_minLength, minLengthDef);
        cr.getMetrics().putNumber(MetricsKey.image_check_e_config_numAllowed, numAllowedDef);
        cr.getMetrics().putNumber(MetricsKey.image_check_e_config_minSharpness, minSharpnessDef);
        cr.getMetrics().putNumber(MetricsKey.image_check_e_config_avgDeviationAllowed, avgDeviationAllowedDef);
        cr.getMetrics().putNumber(MetricsKey.image_check_e_config_minBinsBelowImgMaxAllowed, minBinsBelowImgMaxAllowedDef);
        cr.getMetrics().putNumber(MetricsKey.image_check_e_config_maxBinsBelowImgMaxAllowed, maxBinsBelowImgMaxAllowedDef);
        cr.getMetrics().putNumber(MetricsKey.image_check_e_result_numDetected, numDetected);
        cr.getMetrics().putDurationSince(MetricsKey.image_check_e_duration, startTs);

        return cr;
    }

    /**
     * Samples the image into a width x height grid and computes an edge map, then labels edge
     * blobs. It returns the count of blobs larger than diagonalLengthTH, their mean squared
     * gradient, the centroid of all edge pixels and the number of histogram bins met while
     * clipping the brightest pixels.
     */
    private BlobResult analyzeBlobs(final MonochromeImage image, final DecodingReport decodingReport, IntRectangle imageData, int diagonalLengthTH) {

        final int width = imageData.getWidth();
        final int height = imageData.getHeight();
        final int imgSize = width * height;
        float pattern[] = new float[imgSize];
        final int dataSideLength = imageData.getWidth();
        final int dataHeight = imageData.getHeight();
        final int patternArraySize = dataSideLength * dataHeight;

        // Grid corners listed top-left, top-right, bottom-right, bottom-left, in the same order as
        // the decoded corners below, so the transform maps each grid corner onto the matching
        // symbol corner.
        float logicalTarget[] = new float[4 * 2];
        logicalTarget[0] = imageData.getX();
        logicalTarget[1] = imageData.getY();
        logicalTarget[2] = imageData.getX() + dataSideLength;
        logicalTarget[3] = imageData.getY();
        logicalTarget[4] = imageData.getX() + dataSideLength;
        logicalTarget[5] = imageData.getY() + dataHeight;
        logicalTarget[6] = imageData.getX();
        logicalTarget[7] = imageData.getY() + dataHeight;

        // physical target
        final float[] physicalTarget = new float[8];

        physicalTarget[0] = decodingReport.getXYTopLeftCorner()[0];
        physicalTarget[1] = decodingReport.getXYTopLeftCorner()[1];
        physicalTarget[2] = decodingReport.getXYTopRightCorner()[0];
        physicalTarget[3] = decodingReport.getXYTopRightCorner()[1];
        physicalTarget[4] = decodingReport.getXYBottomRightCorner()[0];
        physicalTarget[5] = decodingReport.getXYBottomRightCorner()[1];
        physicalTarget[6] = decodingReport.getXYBottomLeftCorner()[0];
        physicalTarget[7] = decodingReport.getXYBottomLeftCorner()[1];

        // get grid to be sampled
        final PerspectiveTransform perspectiveTransform = PerspectiveTransform.quadrilateralToQuadrilateral(logicalTarget[0],
                logicalTarget[1],
                logicalTarget[2],
                logicalTarget[3],
                logicalTarget[4],
                logicalTarget[5],
                logicalTarget[6],
                logicalTarget[7],
                physicalTarget[0],
                physicalTarget[1],
                physicalTarget[2],
                physicalTarget[3],
                physicalTarget[4],
                physicalTarget[5],
                physicalTarget[6],
                physicalTarget[7]);

        // Interleaved x,y pairs in row-major order, so pair k is grid pixel (k % width, k / width)
        // and matches pattern[k].
        final float[] xy = new float[patternArraySize * 2];
        // Fill coordinates 2D grid
        int idx = 0;
        for (int y = 0; y < dataHeight; y++) {
            for (int x = 0; x < dataSideLength; x++) {
                xy[idx++] = x;
                xy[idx++] = y;
            }
        }

        // Maps every grid point in place to image coordinates.
        perspectiveTransform.transformPoints(xy);
        idx = 0;
        for (int i = 0; i < xy.length; i = i + 2) {

            int currX = (int) Math.floor(xy[i]);
            int currY = (int) Math.floor(xy[i + 1]);

            // Fractional parts weight the four surrounding pixels. For example, a point at (10.25,
            // 4.5) takes 0.375, 0.125, 0.375 and 0.125 of (10,4), (11,4), (10,5) and (11,5).
            float fx = xy[i] - currX;
            float fy = xy[i + 1] - currY;

            // bilinear interpolation
            pattern[idx] = image.getValue(currX, currY) * (1 - fx) * (1 - fy)
                    + image.getValue(currX + 1, currY) * fx * (1 - fy)
                    + image.getValue(currX, currY + 1) * (1 - fx) * fy
                    + image.getValue(currX + 1, currY + 1) * fx * fy;

            idx++;
        }

        // histogram-based contrast stretch, clipping the extreme pixels
        int histSize = 32768;
        // Bins are whole intensity levels, so each sampled value must lie in [0, 32767].
        int[] hist = new int[histSize];
        for (idx = 0; idx < pattern.length; idx++) {
            hist[(int) pattern[idx]]++;
        }

        // 0.1% of the pixels, which is 160 for the 400x400 grid, are clipped at each end.
        int notClippingPixels = pattern.length / 1000;
        int i = histSize - 1;
        int numBins = 0;
        int pixelsRemoved = notClippingPixels;
        // Walks down from the top bin until 160 pixels are consumed. numBins counts the non-empty
        // bins touched on the way and later becomes the peak count for the bins test.
        while (pixelsRemoved > 0) {
            if (hist[i] > 0) {
                pixelsRemoved -= Math.min(hist[i], pixelsRemoved);
                numBins++;
            }
            i--;
        }
        // The loop stops one bin below the last bin consumed, so the +1 restores that bin. The -1
        // after the next loop mirrors this.
        int maxImage = i + 1;

        i = 0;
        pixelsRemoved = notClippingPixels;
        while (pixelsRemoved > 0) {
            if (hist[i] > 0) {
                pixelsRemoved -= Math.min(hist[i], pixelsRemoved);
            }
            i++;
        }
        int minImage = i - 1;

        // Maps [minImage, maxImage] to [0, 255]. Values below minImage are floored at 0; values
        // above maxImage are not capped.
        float factor = 255f / (maxImage - minImage);

        for (idx = 0; idx < pattern.length; idx++) {
            float val = pattern[idx] - minImage;
            if (val < 0) {
                val = 0;
            }
            pattern[idx] = val * factor;
        }

        // -- Sobel filters
        // Horizontal 3x3 Sobel: sobelX = convolve(sobelSmooth, sobelDerivative);
        // x derivative computing
        float[] roughImage = ConvolutionFilters.convolve(pattern, width, height, filters.derivativeKernel, filters.derivativeKernel.length, 1);
        // Derivative along x followed by smoothing along y forms the separable horizontal Sobel;
        // imgDy swaps the two passes.
        float[] imgDx = ConvolutionFilters.convolve(roughImage, width, height, filters.smoothKernel, 1, filters.smoothKernel.length);

        // Vertical 3x3 Sobel: sobelY = convolve(sobelDerivative, sobelSmooth);
        // y derivative computing
        roughImage = ConvolutionFilters.convolve(pattern, width, height, filters.smoothKernel, filters.smoothKernel.length, 1);
        float[] imgDy = ConvolutionFilters.convolve(roughImage, width, height, filters.derivativeKernel, 1, filters.derivativeKernel.length);

        // The magnitude is kept squared, so thresholds and sums below work on squared gradients.
        float[] imgDxSquared = ConvolutionFilters.multiply(imgDx, imgDx);
        float[] imgDySquared = ConvolutionFilters.multiply(imgDy, imgDy);
        // Create Sobel Edge Magnitude image: sobelEdge = (sobelX^2)+(sobelY^2)
        float[] mag = new float[Math.max(imgDxSquared.length, imgDySquared.length)];
        if (imgDxSquared.length == imgDySquared.length) {
            for (idx = 0; idx < mag.length; idx++) {
                mag[idx] = imgDxSquared[idx] + imgDySquared[idx];
            }
        }

        float[] angle = new float[patternArraySize];
        for (idx = 0; idx < patternArraySize; idx++) {
            // Gradient direction in radians in (-π, π], used to pick the neighbours for
            // suppression.
            angle[idx] = (float) (Math.atan2(imgDy[idx], imgDx[idx]));
        }

        float nostro = 0f;
        for (idx = 0; idx < mag.length; idx++) {
            nostro += mag[idx];
        }

        final float PI = 3.1415f;
        // The threshold is four times the mean squared magnitude over the whole grid.
        nostro *= 4f;
        nostro /= mag.length;

        // edge candidates: magnitude above four times the mean magnitude
        boolean[] peakMask = new boolean[mag.length];
        for (idx = 0; idx < patternArraySize; idx++) {
            peakMask[idx] = mag[idx] > nostro;
        }

        // -- Non Max Supression for the mag values: only peaks...
        int dir;
        // Suppression reads only mag, so clearing mask entries here does not change later
        // decisions and the scan order does not matter.
        for (idx = 0; idx < patternArraySize; idx++) {
            if (peakMask[idx]) {

                // Round the gradient direction to the nearest 45 degrees
                dir = (Math.round(angle[idx] / PI * 4) + 4) % 4;

                // Dividing by π and multiplying by 4 gives the nearest eighth-turn; adding 4 and
                // taking mod 4 folds opposite directions together. For example, an angle near π/2
                // yields 2, so the pixel is compared with the pixels above and below it (idx ±
                // width). Case 0 compares left and right, and cases 1 and 3 compare the diagonals.
                switch (dir) {
                    case 0:
                        // A pixel survives if it is at least its backward neighbour and strictly
                        // above its forward neighbour, so of two equal neighbours only the later
                        // one stays. A neighbour outside the array counts as passed. The offsets
                        // are flat, so at the end of a row the left or right neighbour wraps to
                        // the adjacent row.
                        if (idx - 1 < 0 || mag[idx] >= mag[idx - 1]) {
                            // A gradient co-linear to the direction => candidate for NMS.
                            if (idx + 1 >= patternArraySize || mag[idx] > mag[idx + 1]) {
                                // A gradient co-linear to the direction => candidate for NMS.
                            } else {
                                peakMask[idx] = false;
                            }
                        } else {
                            peakMask[idx] = false;
                        }

                        break;
                    case 1:
                        if (idx - width - 1 < 0 || mag[idx] >= mag[idx - width - 1]) {
                            // A gradient co-linear to the direction => candidate for NMS.
                            if (idx + width + 1 >= patternArraySize || mag[idx] > mag[idx + width + 1]) {
                                // A gradient co-linear to the direction => candidate for NMS.
                            } else {
                                peakMask[idx] = false;
                            }
                        } else {
                            peakMask[idx] = false;
                        }
                        break;
                    case 2:
                        if (idx - width < 0 || mag[idx] >= mag[idx - width]) {
                            // A gradient co-linear to the direction => candidate for NMS.
                            if (idx + width >= patternArraySize || mag[idx] > mag[idx + width]) {
                                // A gradient co-linear to the direction => candidate for NMS.
                            } else {
                                peakMask[idx] = false;
                            }
                        } else {
                            peakMask[idx] = false;
                        }
                        break;
                    case 3:
                        if (idx - width + 1 < 0 || mag[idx] >= mag[idx - width + 1]) {
                            // A gradient co-linear to the direction => candidate for NMS.
                            if (idx + width - 1 >= patternArraySize || mag[idx] > mag[idx + width - 1]) {
                                // A gradient co-linear to the direction => candidate for NMS.
                            } else {
                                peakMask[idx] = false;
                            }
                        } else {
                            peakMask[idx] = false;
                        }
                        break;
                }
            }
        }
        // The peak count stored here is numBins from the contrast stretch, not the number of
        // surviving edge pixels.
        final PeakMap peakMap = new PeakMap(peakMask, mag, angle, numBins, pattern);

        peakMask = peakMap.peakMask;
        mag = peakMap.peakValues;
        angle = peakMap.peakAngles;

        int w = width;
        int hSize = w * height;

        // -- Labeling algorithm: image components (blobs) are built
        Queue<Integer> queue = new LinkedList<>();

        int numPeaks = peakMap.peakCount;

        float[] totalDeviation = new float[2];
        float[] totalDeviationBlobs = new float[2];
        float[] tempCoord = new float[2];

        int numDetected = 0;
        int meanBlobSize = 0;
        int maxBlobSizeSum = 0;
        float blobValue;
        float meanSharpnessPxs = 0;
        float maxBlobSharpnessSum = 0;
        float detectedBlobSharpnessSum = 0;

        // Breadth-first flood fill over the mask. Each pixel is cleared when it is enqueued, so it
        // is counted in exactly one blob and never queued twice.
        for (int m = 0; m < hSize; m++) {
            if (peakMask[m]) {
                queue.add(m);

                // Initialize variables
                peakMask[m] = false;
                blobValue = 0;
                tempCoord[0] = 0;
                tempCoord[1] = 0;
                int numPixelsObj = 0;
                while (!queue.isEmpty()) {
                    int pixelIndex = queue.remove();

                    numPixelsObj++;

                    // 8-connectivity
                    // Case: topmost row
                    if (pixelIndex - w >= 0 && peakMask[pixelIndex - w]) {
                        queue.add(pixelIndex - w);
                        peakMask[pixelIndex - w] = false;
                    }

                    // Case: not the right column
                    if (pixelIndex + 1 < hSize && peakMask[pixelIndex + 1]) {
                        queue.add(pixelIndex + 1);
                        peakMask[pixelIndex + 1] = false;
                    }

                    // Case: bottommost row
                    if (pixelIndex + w < hSize && peakMask[pixelIndex + w]) {
                        queue.add(pixelIndex + w);
                        peakMask[pixelIndex + w] = false;
                    }

                    // Case: not the left column
                    if (pixelIndex - 1 >= 0 && peakMask[pixelIndex - 1]) {
                        queue.add(pixelIndex - 1);
                        peakMask[pixelIndex - 1] = false;
                    }

                    // Case: topmost row, and right column
                    if (pixelIndex - w + 1 >= 0 && peakMask[pixelIndex - w + 1]) {
                        queue.add(pixelIndex - w + 1);
                        peakMask[pixelIndex - w + 1] = false;
                    }

                    // Case: bottommost row, and right column
                    if (pixelIndex + w + 1 < hSize && peakMask[pixelIndex + w + 1]) {
                        queue.add(pixelIndex + w + 1);
                        peakMask[pixelIndex + w + 1] = false;
                    }

                    // Case: bottommost row, and left column
                    if (pixelIndex + w - 1 < hSize && peakMask[pixelIndex + w - 1]) {
                        queue.add(pixelIndex + w - 1);
                        peakMask[pixelIndex + w - 1] = false;
                    }

                    // Case: topmost row, and left column
                    if (pixelIndex - w - 1 >= 0 && peakMask[pixelIndex - w - 1]) {
                        queue.add(pixelIndex - w - 1);
                        peakMask[pixelIndex - w - 1] = false;
                    }

                    blobValue += mag[pixelIndex];

                    // Accumulates positions normalised to [0,1] per axis, so sums can be averaged
                    // into a grid-relative centroid.
                    tempCoord[0] += (float) (pixelIndex % w) / (float) (w);
                    tempCoord[1] += pixelIndex / (float) (w) / height;

                }

                // Blob feature analysis
                meanSharpnessPxs += numPixelsObj;
                // Totals over every blob regardless of size feed the fallback intensity and the
                // centroid. meanSharpnessPxs here counts edge pixels, not sharpness.
                maxBlobSharpnessSum += blobValue;
                totalDeviation[0] += tempCoord[0];
                totalDeviation[1] += tempCoord[1];

                // Blob size is a pixel count compared with the length threshold from evaluate.
                if (numPixelsObj > diagonalLengthTH) {
                    numDetected++;
                    maxBlobSizeSum += numPixelsObj;
                    detectedBlobSharpnessSum += blobValue;
                    totalDeviationBlobs[0] += tempCoord[0];
                    totalDeviationBlobs[1] += tempCoord[1];
                }
            }
        }

        // Mean squared gradient per edge pixel over all blobs. When there are no edge pixels, this
        // and the centroid are 0/0, which is NaN, and NaN fails every comparison in evaluate.
        float averageIntensity = maxBlobSharpnessSum / meanSharpnessPxs;
        float[] centroid = new float[]{totalDeviation[0] / meanSharpnessPxs, totalDeviation[1] / meanSharpnessPxs};

        // When some blobs pass the size threshold, intensity is recomputed from those blobs only.
        if (numDetected > 0) {
            meanBlobSize = maxBlobSizeSum / numDetected;
            averageIntensity = detectedBlobSharpnessSum / maxBlobSizeSum;
        }

        return new BlobResult(numDetected, meanBlobSize, averageIntensity, centroid, numPeaks);
    }

    /**
     * Chooses the grayscale channel from the configured name: the green, red and Y names use the
     * blue channel, the blue name uses the red channel, and any other name uses Y. A null name
     * makes the switch throw NullPointerException.
     */
    public final CheckerResult checkRgbImage(final Stamp stamp, final DecodingReport decodingReport, final RGBImage image) {

        String channelOption = stamp.getValidatorConfiguration().getSamplingGrayscaler().getChannelName();

        Grayscaler grays;

        switch (channelOption) {
            case "GreenGrayscaler":
            case "RedGrayscaler":
            case "YGrayscaler":
                grays = new BlueGrayscaler().withSource(image);
                break;
            case "BlueGrayscaler":
                grays = new RedGrayscaler().withSource(image);
                break;
            default:
                grays = new YGrayscaler().withSource(image);
        }

        return evaluate(stamp, decodingReport, grays);
    }

    static final class ConvolutionFilters {

        private float derivativeKernel[] = new float[]{1, 0, -1};
        private float smoothKernel[] = new float[]{1, 2, 1};

        public ConvolutionFilters() {
        }

        /**
         * Convolves a row-major image with a kernel k1 wide and k2 tall, stored row-major.
         * Coordinates past the border are clamped to the nearest edge pixel, so the output has the
         * same size as the input. The offset pad is taken from k1 and applied on both axes.
         */
        private static float[] convolve(float[] image, int width, int height, float[] swarz, int k1, int k2) {

            int pad = k1 / 2;
            float[] buffer = new float[width * height];
            int idx = 0;

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {

                    float sum = 0;
                    for (int i = 0; i < k2; i++) {
                        for (int j = 0; j < k1; j++) {
                            int nx = Math.min(Math.max(x - pad + j, 0), width - 1);
                            int ny = Math.min(Math.max(y - pad + i, 0), height - 1);

                            sum += image[ny * width + nx] * swarz[i * k1 + j];
                        }
                    }
                    buffer[idx] = sum;
                    idx++;
                }
            }

            return buffer;
        }

        /**
         * Element-wise product. If the lengths differ, the result is all zeros with the longer
         * length.
         */
        private static float[] multiply(float[] a, float[] b) {
            float[] res = new float[Math.max(a.length, b.length)];
            if (a.length == b.length) {
                for (int i = 0; i < res.length; i++) {
                    res[i] = a[i] * b[i];
                }
            }
            return res;
        }
    }

    /**
     * Bundles the suppressed edge mask with its magnitude and angle arrays and a peak count; the
     * arrays are the caller's own, not copies.
     */
    static final class PeakMap {


        private final boolean[] peakMask;
        private final float[] peakValues;
        private final float[] peakAngles;
        private final int peakCount;

        private PeakMap(final boolean[] peakMask, final float[] peakValues, float[] peakAngles, int peakCount, float[] value) {

            this.peakMask = peakMask;
            this.peakValues = peakValues;
            this.peakAngles = peakAngles;
            this.peakCount = peakCount;
        }
    }

    /**
     * Carries analyzeBlobs output to evaluate: blob count, intensity in squared gradient units, a
     * centroid in [0,1] per axis, and the peak count.
     */
    static final class BlobResult {

        private final int blobCount;
        private final float averageIntensity;
        private final float[] centroid;
        private final int peakCount;

        private BlobResult(final int blobCount, final float meanSize, final float averageIntensity, final float[] centroid, final int peakCount) {

            this.blobCount = blobCount;
            this.averageIntensity = averageIntensity;
            this.centroid = centroid;
            this.peakCount = peakCount;
        }
    }

    /**
     * The torch failure covers both the bins test and the centroid-deviation test.
     */
    public enum Reason implements CheckFailure {
        E_TOO_MANY_DETECTED, E_NOT_SHARP_ENOUGH, E_TORCH_ON_CODE
    }

    public enum MetricsKey implements Metrics.Key {
        image_check_e_duration("Duration of ECheck evaluation [ms]"),
        image_check_e_config_minLength("Config: Minimal length allowed [int]"),
        image_check_e_config_numAllowed("Config: Maximum allowed [int]"),
        image_check_e_config_minSharpness("Config: Minimal sharpness allowed [int]"),
        image_check_e_config_avgDeviationAllowed("Config: Average deviation allowed [int]"),
        image_check_e_config_minBinsBelowImgMaxAllowed("Config: Minimum bins below image maximum allowed [int]"),
        image_check_e_config_maxBinsBelowImgMaxAllowed("Config: Maximum bins below image maximum allowed [int]"),
        image_check_e_result_numDetected("Results: Number detected [int]");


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
