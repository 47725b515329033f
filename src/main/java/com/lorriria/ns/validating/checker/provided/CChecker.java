/*
 * Scores a sampled code image by comparing where corners are detected with where the decoded
 * module pattern says they should be. check picks a grayscale channel and hands it to
 * checkMonochrome, which reads the C-check thresholds and calls measureSamples. measureSamples
 * derives expected corners from the printing matrix, maps them into a fixed 400 by 400 region, and
 * has the shared CornerDetector resample the frame into that region and return its strongest
 * corner responses. The match count, a sharpness average and the corners' centroid come back as
 * SampleStats and decide at most one failure, while config values and results are stored as
 * metrics.
 */
package com.lorriria.ns.validating.checker.provided;

import com.google.zxing.common.PerspectiveTransform;
import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.BinaryImage;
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
import com.lorriria.ns.validation.CCheckerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CChecker {

    /**
     * Each threshold set to a negative value switches its test off; the remaining tests run in a
     * fixed priority, so a torch offset hides any sharpness or count failure on the same image.
     */
    private CheckerResult checkMonochrome(Stamp stamp, DecodingReport report, MonochromeImage image) {
        final long startTime = System.currentTimeMillis();
        // Fixed 400 by 400 sampling grid at the origin; the code is resampled into it, so all
        // detected positions and distances below are in these grid units.
        IntRectangle region = new IntRectangle(0, 0, 400, 400);
        // Integer width of one module in grid pixels: 20 decoded columns give 400 / 20 = 20, and
        // more than 400 columns give 0.
        int pixelWidth = region.getWidth() / report.getDecodedWidth();
        CCheckerConfig cCheck = stamp.getValidatorConfiguration().getSymbolValidation().getCCheck();
        int numToDetect = cCheck.getNumToDetect();
        int percentAllowed = cCheck.getPercentAllowed();
        int percentTolerance = cCheck.getPercentTolerance();
        float sensitivityFactor = cCheck.getSensitivityFactor();
        int minSharpness = cCheck.getMinSharpness();
        int maxSharpness = cCheck.getMaxSharpness();
        int avgAllowedDist = cCheck.getAvgDeviationAllowed();

        // Only a negative config value disables the matching test below; zero still enables it.
        boolean checkPercentAllowed = percentAllowed >= 0;
        boolean checkMinSharp = minSharpness >= 0;
        boolean checkMaxSharp = maxSharpness >= 0;
        boolean checkDeviation = avgAllowedDist >= 0;

        // Match radius as a percentage of a module: module width 20 and percentTolerance 25 give 5
        // grid pixels.
        float maxDist = pixelWidth * (float) percentTolerance / 100; //in pixels
        // Integer threshold of matched corners: 100 corners at 60 percent give 60.
        int minNumCorr = numToDetect * percentAllowed / 100;

        //analyze the report and sample the image --------------------------------------------------------------------------------------
        SampleStats stats = measureSamples(image, report, region, sensitivityFactor,
                numToDetect, maxDist);
        int numCorr = stats.numCorrect;
        // Raw sharpness is scaled down before comparing with the integer limits, e.g. an average
        // score of 2500000 becomes 25.0.
        float sharpness = stats.sharpness / 100000;
        float[] circumcenter = stats.center;

        // Distance of the corner centroid from the region's middle on each axis, in percent of the
        // region: a centroid x of 0.62 gives 12.
        float[] torchOffset = {Math.abs((float) (circumcenter[0] - 0.5)) * 100,
                Math.abs((float) (circumcenter[1] - 0.5)) * 100};

        //C check evaluation --------------------------------------------------------------------------------------
        CheckerResult checkerResult = new CheckerResult();
        // Index 0 is below the minimum and index 1 above the maximum; both are computed even when
        // their test is disabled.
        boolean[] fails = new boolean[]{sharpness < minSharpness, sharpness > maxSharpness};
        // Strict comparison: exactly minNumCorr matches still passes.
        boolean tooManyCorrect = numCorr > minNumCorr;

        //check torch offset -------------------------------------------
        if (checkDeviation && (torchOffset[0] > avgAllowedDist
                || torchOffset[1] > avgAllowedDist)) {
            // Either axis above the allowed offset is enough; the else-if chain stops at the first
            // hit, so at most one failure is added.
            checkerResult.addFailure(Reason.C_TORCH_ON_CODE);
        } else if (checkMaxSharp && fails[1]) {
            checkerResult.addFailure(Reason.C_TOO_SHARP);
        } else if (checkMinSharp && fails[0]) {
            checkerResult.addFailure(Reason.C_NOT_SHARP_ENOUGH);
        } else if (checkPercentAllowed && tooManyCorrect) {
            // Only this outcome goes through addAnticopyFailure; the other three use addFailure.
            checkerResult.addAnticopyFailure(Reason.C_TOO_MANY_CORRECT);
        }

        // Configuration and match count are stored whatever the outcome, including for disabled
        // tests, so each result carries the settings it was judged with.
        checkerResult.getMetrics().putNumber(MetricsKey.image_check_c_config_percentTolerance,
                percentTolerance);
        checkerResult.getMetrics().putNumber(MetricsKey.image_check_c_config_sensitivityFactor,
                sensitivityFactor);
        checkerResult.getMetrics().putNumber(MetricsKey.image_check_c_config_numToDetect, numToDetect);
        checkerResult.getMetrics().putNumber(MetricsKey.image_check_c_config_percentAllowed, percentAllowed);
        checkerResult.getMetrics().putNumber(MetricsKey.image_check_c_config_minSharpness, minSharpness);
        checkerResult.getMetrics().putNumber(MetricsKey.image_check_c_config_maxSharpness, maxSharpness);
        checkerResult.getMetrics().putNumber(MetricsKey.image_check_c_config_avgDeviationAllowed,
                avgAllowedDist);
        checkerResult.getMetrics().putNumber(MetricsKey.image_check_c_result_numCorrect, numCorr);

        // Recorded last so the duration covers sampling, corner detection and evaluation.
        checkerResult.getMetrics().putDurationSince(MetricsKey.image_check_c_duration, startTime);

        return checkerResult;
    }

    /**
     * Returns how many detected corners lie near an expected corner, the raw sharpness average,
     * and the detected corners' centroid as fractions of the region.
     */
    private SampleStats measureSamples(MonochromeImage image, DecodingReport report, IntRectangle region,
                                       float sensitivityFactor, int numToDetect, float maxDist) {
        //initialization
        // extract centroids from Decoded report
        float[] symCentroidsList = report.getLinearSamplingCoordinates();

        // detect corners
        float[] cornersList = new float[(report.getDecodedWidth() - 1) *
                (report.getDecodedHeight() - 1) * 2];
        // Counts floats written, two per accepted corner; the array above is sized for every 2x2
        // block being accepted.
        int cornerFloatIndex = 0;
        BinaryImage printingMatrix = report.getCode().getPrintingMatrix();

        // Walks each 2x2 block of modules; i is the row and j the column, so the matrix is read as
        // (x, y) = (j, i).
        for (int i = 0; i < report.getDecodedHeight() - 1; i++) {
            for (int j = 0; j < report.getDecodedWidth() - 1; j++) {
                //check corner condition
                boolean corner = printingMatrix.isWhite(j, i) ^ printingMatrix.isWhite(j + 1, i) ^
                        printingMatrix.isWhite(j, i + 1) ^ printingMatrix.isWhite(j + 1, i + 1);
                // The XOR above is true for one or three white modules; this adds blocks whose
                // diagonal matches while the top pair differs, so only uniform blocks and blocks
                // split into two straight halves are skipped.
                boolean checkerBoard = printingMatrix.isWhite(j, i) != printingMatrix.isWhite(j + 1, i) &
                        printingMatrix.isWhite(j, i) == printingMatrix.isWhite(j + 1, i + 1);

                if (corner || checkerBoard) {
                    // The expected corner is the mean of the four module centres around it; index
                    // 2 * (row * width + column) holds a module's x and the next slot its y, and
                    // +2 steps to the next column.
                    float coarseCenterX = (symCentroidsList[2 * (i * report.getDecodedWidth() + j)] +
                            symCentroidsList[2 * (i * report.getDecodedWidth() + j) + 2] +
                            symCentroidsList[2 * ((i + 1) * report.getDecodedWidth() + j)] +
                            symCentroidsList[2 * ((i + 1) * report.getDecodedWidth() + j) + 2]) / 4;
                    float coarseCenterY = (symCentroidsList[2 * (i * report.getDecodedWidth() + j) + 1] +
                            symCentroidsList[2 * (i * report.getDecodedWidth() + j) + 3] +
                            symCentroidsList[2 * ((i + 1) * report.getDecodedWidth() + j) + 1] +
                            symCentroidsList[2 * ((i + 1) * report.getDecodedWidth() + j) + 3]) / 4;

                    cornersList[cornerFloatIndex++] = coarseCenterX;
                    cornersList[cornerFloatIndex++] = coarseCenterY;
                }
            }
        }

        // Trims to the accepted corners so the matching loop sees no zero-filled slots.
        float[] coarseCorners = new float[cornerFloatIndex];
        System.arraycopy(cornersList, 0, coarseCorners, 0, cornerFloatIndex);

        //map the code coordinates onto the sampled region -----------------------------
        float[][] srcCorners = {
                report.getXYTopLeftCorner(),
                report.getXYTopRightCorner(),
                report.getXYBottomRightCorner(),
                report.getXYBottomLeftCorner()
        };
        // Same top-left, top-right, bottom-right, bottom-left order as the source corners, since
        // the transform pairs them by position.
        float[][] dstCorners = {
                {region.getX(), region.getY()},
                {region.getX() + region.getWidth(), region.getY()},
                {region.getX() + region.getWidth(), region.getY() + region.getHeight()},
                {region.getX(), region.getY() + region.getHeight()}
        };



        //build the transformation matrix between code and reader
        //from the code to the reader
        PerspectiveTransform unitTransform = PerspectiveTransform.quadrilateralToQuadrilateral(
                /* src */
                srcCorners[0][0], srcCorners[0][1],
                srcCorners[1][0], srcCorners[1][1],
                srcCorners[2][0], srcCorners[2][1],
                srcCorners[3][0], srcCorners[3][1],
                /* dst */
                dstCorners[0][0], dstCorners[0][1],
                dstCorners[1][0], dstCorners[1][1],
                dstCorners[2][0], dstCorners[2][1],
                dstCorners[3][0], dstCorners[3][1]);

        // transformPoints rewrites the interleaved x, y pairs in place, so from here the expected
        // corners are in region coordinates like the detected ones.
        unitTransform.transformPoints(coarseCorners);

        //measure image -----------------------------------------------------------------
        CornerResult pointsAndStrengths
                = cDetector.calculateCornerPoints(image, report, region, sensitivityFactor, numToDetect);


        // Interleaved positions of exactly numToDetect detected corners, strongest first.
        float[] denseCorners = pointsAndStrengths.points;
        //compare with the measured value -----------------------------------------------------------------
        int numCorrect = 0;
        // Each detected corner counts at most once, at the first expected corner strictly closer
        // than maxDist; several detected corners may match the same expected one, so the count can
        // reach numToDetect but never exceed it.
        for (int i = 0; i < denseCorners.length; i += 2) {
            float xExp = denseCorners[i];
            float yExp = denseCorners[i + 1];
            for (int j = 0; j < coarseCorners.length; j += 2) {
                float xReal = coarseCorners[j];
                float yReal = coarseCorners[j + 1];
                double dist = Math.sqrt((xExp - xReal) * (xExp - xReal) + (yExp - yReal) * (yExp - yReal));
                if (dist < maxDist) {
                    numCorrect++;
                    break;
                }
            }
        }

        //evaluate the sharpness -----------------------------------------------------------------
        float[] circumcenter = new float[]{0.0f, 0.0f};
        //the number of the corners (used to calculate the average pos)
        int num = numToDetect;

        // to extract the gravity center of the detected corners:
        for (int i = 0; i < numToDetect; i++) {
            // i << 1 is the x slot and (i << 1) + 1 the y slot of the i-th corner.
            circumcenter[0] += denseCorners[i << 1];
            circumcenter[1] += denseCorners[(i << 1) + 1];
        }

        // Mean over all numToDetect corners, then divided by the region size so 0.5 is the middle
        // of the grid.
        circumcenter[0] /= num;
        circumcenter[1] /= num;

        // convert the gravity center to percent
        circumcenter[0] /= region.getWidth();
        circumcenter[1] /= region.getHeight();

        float sharpness = 0.0f;
        // Averages the weakest fifth of the kept corners: strengths are sorted strongest first, so
        // with 100 corners numPeaks is 20 and the loop sums indices 99 down to 80.
        int numPeaks = num / 5;

        // get the #peaks minimum value and find the average
        for (int i = 1; i <= numPeaks; i++)
            sharpness += pointsAndStrengths.strengths[pointsAndStrengths.strengths.length - i];

        sharpness /= numPeaks;

        return new SampleStats(numCorrect, sharpness, circumcenter);
    }

    /**
     * Resamples the code's quadrilateral from the frame into the region grid and ranks local
     * maxima of a corner response there; the kernels are only read, so one instance can serve
     * repeated calls.
     */
    final static class CornerDetector {

        /**
         * Central difference, used as a 3x1 row for x gradients and as a 1x3 column for y
         * gradients.
         */
        private float[] derivativeKernel = {
                -1.0f,
                0.0f,
                1.0f
        };

        /**
         * Symmetric 3x3 weights summing to about 1, so smoothing keeps the magnitude of the
         * gradient products.
         */
        private float[] smoothingKernel = {
                0.0751f, 0.1238f, 0.0751f,
                0.1238f, 0.2042f, 0.1238f,
                0.0751f, 0.1238f, 0.0751f
        };

        public CornerDetector() {

        }

        /**
         * Returns positions and scores of the numToDetect strongest corners, strongest first; at
         * least numToDetect local maxima must be found, or reading pxCopy past its length throws.
         */
        private CornerResult calculateCornerPoints(MonochromeImage frame, DecodingReport report, IntRectangle region, float sensitivityFactor, int numToDetect) {
            int size = region.getWidth() * region.getHeight();
            float[] regionFloatPixels = new float[size];

            //map the sampled region back onto the code in the frame ------------------------------------------------------------------------------------------------------------------
            float[][] codeCorners = {
                    report.getXYTopLeftCorner(),
                    report.getXYTopRightCorner(),
                    report.getXYBottomRightCorner(),
                    report.getXYBottomLeftCorner()
            };
            float[][] regionCorners = {
                    {region.getX(), region.getY()},
                    {region.getX() + region.getWidth(), region.getY()},
                    {region.getX() + region.getWidth(), region.getY() + region.getHeight()},
                    {region.getX(), region.getY() + region.getHeight()}
            };
            // Inverse of the mapping in measureSamples: region corners go to the code's corners in
            // the frame, so each grid pixel finds where it lies in the frame.
            PerspectiveTransform regionToFrame = PerspectiveTransform.quadrilateralToQuadrilateral(
                    regionCorners[0][0], regionCorners[0][1],
                    regionCorners[1][0], regionCorners[1][1],
                    regionCorners[2][0], regionCorners[2][1],
                    regionCorners[3][0], regionCorners[3][1],
                    codeCorners[0][0], codeCorners[0][1],
                    codeCorners[1][0], codeCorners[1][1],
                    codeCorners[2][0], codeCorners[2][1],
                    codeCorners[3][0], codeCorners[3][1]);

            // Two floats per grid pixel in row-major order, so sample k fills
            // regionFloatPixels[k].
            float[] samplePoints = new float[size << 1];
            int pointIndex = 0;
            for (int y = region.getY(); y < region.getY() + region.getHeight(); y++) {
                for (int x = region.getX(); x < region.getX() + region.getWidth(); x++) {
                    samplePoints[pointIndex++] = x;
                    samplePoints[pointIndex++] = y;
                }
            }
            regionToFrame.transformPoints(samplePoints);

            // bilinear interpolation of the frame at every sample point
            for (int p = 0, k = 0; p < samplePoints.length; p += 2, k++) {
                // floor keeps negative coordinates on the lower neighbour; dx and dy in [0, 1)
                // weight the four surrounding pixels, e.g. x 12.25 gives x0 12 with weights 0.75
                // and 0.25.
                int x0 = (int) Math.floor(samplePoints[p]);
                int y0 = (int) Math.floor(samplePoints[p + 1]);
                float dx = samplePoints[p] - x0;
                float dy = samplePoints[p + 1] - y0;
                regionFloatPixels[k] = frame.getValue(x0, y0) * (1.0f - dx) * (1.0f - dy)
                        + frame.getValue(x0 + 1, y0) * dx * (1.0f - dy)
                        + frame.getValue(x0, y0 + 1) * (1.0f - dx) * dy
                        + frame.getValue(x0 + 1, y0 + 1) * dx * dy;
            }

            //histogram of the sampled pixels ------------------------------------------------------------------------------------------------------------------
            int[] histogram = new int[Short.MAX_VALUE + 1];
            // Bins each sampled value by truncation into one of 32768 bins, so values must stay
            // within 0..32767.
            for (int i = 0; i < size; i++) {
                histogram[(int) regionFloatPixels[i]] += 1;
            }

            int start = 0;
            int end = Short.MAX_VALUE;
            int pixelOffset = 1000;
            // About one pixel in a thousand is clipped at each end: 160000 grid pixels give 160.
            int minPixel = size / pixelOffset;
            int maxPixel = size / pixelOffset;
            // Consumes bins upward until 160 pixels are counted; start ends one past the
            // completing bin, e.g. 100 pixels at 10 and 200 at 11 stop with start 12.
            while (minPixel > 0) {
                if (histogram[start] > 0)
                    minPixel -= Math.min(histogram[start], minPixel);
                start++;
            }

            while (maxPixel > 0) {
                if (histogram[end] > 0)
                    maxPixel -= Math.min(histogram[end], maxPixel);
                end--;
            }

            //Contrast boost ------------------------------------------------------------------------------------------------------------------
            int minPixelValue = start - 1;
            // start - 1 and end + 1 undo each scan's final step, giving the bins where the counts
            // completed, 11 in the example above.
            int maxPixelValue = end + 1;
            float scale = 255.0f / (maxPixelValue - minPixelValue);
            for (int k = 0; k < size; k++) {
                // Values below minPixelValue clamp to 0 and the range up to maxPixelValue
                // stretches over 0..255; values above it are not clamped and exceed 255.
                regionFloatPixels[k] = Math.max(regionFloatPixels[k] - minPixelValue, 0) * scale;
            }

            //Corner response ------------------------------------------------------------------------------------------------------------------
            float[] gradX = convolve(regionFloatPixels, region.getWidth(), region.getHeight(), derivativeKernel, 3, 1);
            // Gradients in x and y of the stretched region, each width * height entries.
            float[] gradY = convolve(regionFloatPixels, region.getWidth(), region.getHeight(), derivativeKernel, 1, 3);

            //get the gradients
            float[] grad2XY = multiply(gradX, gradY);
            // Per-pixel gradient products; smoothing them below gives the windowed sums of the
            // structure tensor.
            float[] grad2X = multiply(gradX, gradX);
            float[] grad2Y = multiply(gradY, gradY);

            //convolve with the smoothing Kernel
            float[] smoothX = convolve(grad2X, region.getWidth(), region.getHeight(), smoothingKernel, 3, 3);
            float[] smoothY = convolve(grad2Y, region.getWidth(), region.getHeight(), smoothingKernel, 3, 3);
            float[] smoothXY = convolve(grad2XY, region.getWidth(), region.getHeight(), smoothingKernel, 3, 3);

            int lenM = Math.max(smoothX.length, smoothY.length);
            float[] traceCM = new float[lenM];
            // Trace of the smoothed tensor per pixel; the lengths always match because each
            // convolve output has width * height entries.
            if (smoothX.length == smoothY.length) {
                for (int i = 0; i < traceCM.length; i++) {
                    traceCM[i] = smoothX[i] + smoothY[i];
                }
            }

            // Determinant of the smoothed tensor minus sensitivityFactor times the squared trace;
            // passing the factor as a one-element array makes multiply apply it to every entry.
            // Larger values mark stronger corners.
            float[] cornerScore = subtract(
                    //x*y
                    subtract(multiply(smoothX, smoothY),
                            //-x*y
                            multiply(smoothXY, smoothXY)),
                    //-sensitivityFactor*trace_cm
                    multiply(new float[]{sensitivityFactor}, multiply(traceCM, traceCM)));

            //non max suppression and sorting of coordinates-----------------------------------------------------------------------------------------------------------------
            boolean[] gate = new boolean[size];

            // Marks pixels strictly greater than all eight neighbours, so equal neighbours give no
            // peak; the loop bounds keep every neighbour index inside the region.
            for (int w = 2; w < region.getWidth() - 1; w++) {
                for (int h = 2; h < region.getHeight() - 1; h++) {
                    int centerIndex = w + h * region.getWidth();
                    float centerVal = cornerScore[centerIndex];

                    if (centerVal > cornerScore[centerIndex - region.getWidth() - 1] &&
                            centerVal > cornerScore[centerIndex - region.getWidth()] &&
                            centerVal > cornerScore[centerIndex - region.getWidth() + 1] &&
                            centerVal > cornerScore[centerIndex - 1] &&
                            centerVal > cornerScore[centerIndex + 1] &&
                            centerVal > cornerScore[centerIndex + region.getWidth() - 1] &&
                            centerVal > cornerScore[centerIndex + region.getWidth()] &&
                            centerVal > cornerScore[centerIndex + region.getWidth() + 1]) {
                        gate[centerIndex] = true;
                    }
                }
            }

            //sorting -----------------------------------------------------------------------------------------------------------------
            int front = 0;
            int rear = 0;
            // First pass counts the peaks to size the copies.
            for (int i = 0; i < gate.length; i++) {
                if (gate[i]) rear++;
            }
            // sort a copy; the original corner score is still read by position below
            float[] cornerCopy = new float[rear];
            int[] pxCopy = new int[rear];
            for (int i = 0; i < gate.length; i++) {
                if (gate[i]) {
                    pxCopy[front] = i;
                    cornerCopy[front++] = cornerScore[i];
                }
            }

            // Sorts scores in descending order, moving each pixel index with its score.
            quickSort(cornerCopy, pxCopy, 0, rear - 1);

            // interleaved x, y positions of the strongest corners
            float[] strength = new float[numToDetect << 1];
            float[] strengthdByPos = new float[numToDetect];
            for (int i = 0; i < numToDetect; i++) {
                // Grid x from the pixel index: with width 400, index 1205 gives x 5.
                strength[i << 1] = (float) Math.floorMod(pxCopy[i], region.getWidth());
                strength[(i << 1) + 1] = (float) pxCopy[i] / region.getWidth();
                // Scores follow the sorted order, so they descend like the positions.
                strengthdByPos[i] = cornerScore[pxCopy[i]];
            }

            // corner positions, their scores and the sampled pixels
            return new CornerResult(strength, strengthdByPos, regionFloatPixels);
        }

        //helpers -----------------------------------------------------------------------------------------------------------------
        private static void swap(float[] strengths, int[] pixels, int a, int b) {
            // Swaps slots a and b in both arrays together so each score keeps its pixel index.
            float tmp = strengths[a];
            strengths[a] = strengths[b];
            strengths[b] = tmp;

            int tmpNum = pixels[a];
            pixels[a] = pixels[b];
            pixels[b] = tmpNum;
        }

        /**
         * Partitions around strengths[high] so larger scores end on the left, then swaps the pivot
         * into its final slot and returns it; the left scan stops at the pivot at the latest and
         * the right scan at low.
         */
        private int partition(float[] strengths, int[] pixels, int low, int high) {
            int i = low - 1;
            int j = high;

            while (true) {
                //find the right position of partition element from the left
                //find the right position of partition element from the right
                while (strengths[++i] > strengths[high]) ;
                while (strengths[high] > strengths[--j]) if (j == low) break;

                if (i < j) swap(strengths, pixels, i, j);
                else {
                    swap(strengths, pixels, i, high);
                    return i;
                }
            }
        }

        /**
         * Recurses on the left part and loops on the right, sorting low..high descending; a range
         * of one or no elements returns at once.
         */
        private void quickSort(float[] strengths, int[] pixels, int low, int high) {
            while (high > low) {
                int j = partition(strengths, pixels, low, high);
                quickSort(strengths, pixels, low, j - 1);
                low = j + 1;
            }
        }

        /**
         * Weighted kernel sum at every pixel with edge pixels repeated, giving width * height
         * outputs; the kernel is indexed row-major by kernelWidth, and kernelWidth / 2 is
         * subtracted on both axes.
         */
        private static float[] convolve(float[] input,
                                        int width,
                                        int height,
                                        float[] kernel,
                                        int kernelWidth,
                                        int kernelHeight) {
            int kernelROff = kernelWidth / 2;
            float[] output = new float[width * height];
            int index = 0;

            for (int h = 0; h < height; h++) {
                for (int w = 0; w < width; w++) {
                    float sum = 0.0f;

                    // Inner loop for the kernel area
                    for (int kh = 0; kh < kernelHeight; kh++) {
                        for (int kw = 0; kw < kernelWidth; kw++) {
                            // Calculate pixel position and clamp to edges
                            int pixelX = Math.min(Math.max(w - kernelROff + kw, 0), width - 1);
                            int pixelY = Math.min(Math.max(h - kernelROff + kh, 0), height - 1);
                            float pixelValue = input[pixelY * width + pixelX];

                            // Accumulate the weighted sum
                            sum += pixelValue * kernel[kh * kernelWidth + kw];
                        }
                    }

                    output[index++] = sum;
                }
            }
            return output;
        }

        /**
         * A one-element operand applies to every entry of the other, equal lengths multiply entry
         * by entry, and any other pair of lengths returns an all-zero array of the longer length.
         */
        private static float[] multiply(float[] left, float[] right) {
            int lenM = Math.max(left.length, right.length);
            float[] traceCM = new float[lenM];

            if (left.length == 1) {
                for (int i = 0; i < traceCM.length; i++) {
                    traceCM[i] = left[0] * right[i];
                }
            } else if (right.length == 1) {
                for (int i = 0; i < traceCM.length; i++) {
                    traceCM[i] = left[i] * right[0];
                }
            } else if (left.length == right.length) {
                for (int i = 0; i < traceCM.length; i++) {
                    traceCM[i] = left[i] * right[i];
                }
            }

            return traceCM;
        }

        /**
         * Entrywise difference for equal lengths; otherwise an all-zero array of the longer
         * length.
         */
        private static float[] subtract(float[] left, float[] right) {
            int lenM = Math.max(left.length, right.length);
            float[] traceCM = new float[lenM];

            if (left.length == right.length) {
                for (int i = 0; i < traceCM.length; i++) {
                    traceCM[i] = left[i] - right[i];
                }
            }

            return traceCM;
        }


    }

    /**
     * points holds interleaved x, y grid positions and strengths the matching scores, both
     * strongest first.
     */
    final static class CornerResult {
        private final float[] points;
        private final float[] strengths;

        private CornerResult(float[] points, float[] strengths, float[] imgValues) {
            this.points = points;
            this.strengths = strengths;
        }
    }

    /**
     * sharpness is the raw score average before checkMonochrome divides it by 100000, and center
     * holds the centroid as fractions of the region width and height.
     */
    final static class SampleStats {
        final private int numCorrect;
        final private float sharpness;
        final private float[] center;

        private SampleStats(int numCorrect, float sharpness, float[] center) {
            this.numCorrect = numCorrect;
            this.sharpness = sharpness;
            this.center = center;
        }
    }

    /**
     * Failure codes of this check; checkMonochrome adds at most one per call.
     */
    public enum Reason implements CheckFailure {
        C_TOO_MANY_CORRECT,
        C_NOT_SHARP_ENOUGH,
        C_TOO_SHARP,
        C_TORCH_ON_CODE;
    }

    /**
     * Keys with readable descriptions under which checkMonochrome records its configuration, match
     * count and duration.
     */
    public enum MetricsKey implements Metrics.Key {

        image_check_c_duration("Duration of CCheck evaluation [ms]"),

        image_check_c_config_sensitivityFactor("Config: Sensitivity factor [float]"),
        image_check_c_config_percentTolerance("Config: Percent tolerance [int]"),
        image_check_c_config_percentAllowed("Config: Percent allowed [int]"),
        image_check_c_config_numToDetect("Config: Number to detect [int]"),
        image_check_c_config_minSharpness("Config: Minimal sharpness allowed [int]"),
        image_check_c_config_maxSharpness("Config: Maximal sharpness allowed [int]"),
        image_check_c_config_avgDeviationAllowed("Config: Average deviation allowed [int]"),

        image_check_c_result_numCorrect("Results: Number correctly detected [int]");

        private final String description;

        MetricsKey(String description) {
            this.description = description;
        }

        @Override
        public final String getDescription() {
            return description;
        }
    }

    /**
     * Shared across calls; it holds only its constant kernels, so calls do not affect each other
     * through it.
     */
    private final CornerDetector cDetector = new CornerDetector();

    private static final Logger logger = LoggerFactory.getLogger(CChecker.class.getName());

    /**
     * Picks the channel from the configured grayscaler's name: Red, Green or Y names use blue,
     * Blue uses red, and any other name uses Y; the grayscaler wraps the RGB image and is measured
     * as a monochrome image.
     */
    public final CheckerResult check(Stamp stamp, DecodingReport packagingCode, RGBImage packagingCodeImage) {
        Grayscaler monochromeImage;

        switch (stamp.getValidatorConfiguration().getSamplingGrayscaler().getChannelName()) {
            case "RedGrayscaler":
            case "GreenGrayscaler":
            case "YGrayscaler":
                monochromeImage = new BlueGrayscaler().withSource(packagingCodeImage);
                break;
            case "BlueGrayscaler":
                monochromeImage = new RedGrayscaler().withSource(packagingCodeImage);
                break;
            default:
                monochromeImage = new YGrayscaler().withSource(packagingCodeImage);
                break;
        }


        return checkMonochrome(stamp, packagingCode, monochromeImage);
    }
}
