/*
 * Resamples an image onto a regular grid laid out in millimetres over a region of interest, using
 * the decoding report's sampling coordinates to map millimetres to pixel positions. Each public
 * entry point builds a fresh SamplingStatus, which derives an affine map from three corners of the
 * decoded grid and walks the region row by row, with x innermost. Pixel values come from
 * interpolated views, one gray view for monochrome input or one per channel for RGB, and are
 * packed row-major into a pixel source that is steps wide by steps high. The feasibility check
 * walks the same grid without reading pixels and returns false where sampling would throw
 * RoiOutOfImageException.
 */
package com.lorriria.ns.image.sampler;

import com.lorriria.ns.geometry.FloatDimension;
import com.lorriria.ns.geometry.FloatPoint;
import com.lorriria.ns.geometry.FloatRectangle;
import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.geometry.RelativeRoi;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.balancer.RawImageAbstractBalancer;
import com.lorriria.ns.image.filter.grayscaler.BlueGrayscaler;
import com.lorriria.ns.image.filter.grayscaler.GreenGrayscaler;
import com.lorriria.ns.image.filter.grayscaler.RedGrayscaler;
import com.lorriria.ns.image.filter.interpolate.InterpolatedImage;
import com.lorriria.ns.image.source.MonochromePixelsSource;
import com.lorriria.ns.image.source.PixelsSource;
import com.lorriria.ns.image.source.RGB16PixelsSource;
import com.lorriria.ns.image.source.RGBPixelsSource;
import com.lorriria.ns.image.source.RawBasedImage;
import com.lorriria.ns.reports.DecodingReport;

/**
 * A single-constant enum, so INSTANCE is the only instance; it keeps no state between calls,
 * because all per-call state lives in SamplingStatus.
 */
public enum ImageSampler {
    INSTANCE;

    /**
     * The number of samples in a FFT
     */
    public static final int FFT_SIZE = 128;

    /**
     * The distance in pixels between two FFT samples
     */
    public static final float FFT_STEP_TO_PIXEL = 6f;

    public MonochromePixelsSource getSampleData(
            DecodingReport decodingReport,
            MonochromeImage rawImage,
            FloatDimension printHeadSize,
            RelativeRoi relativeRoi)
            throws RoiOutOfImageException, MissingSamplingCoordinatesException {
        final float[] samplingCoordinates = decodingReport.getLinearSamplingCoordinates();
        if (samplingCoordinates == null) {
            throw new MissingSamplingCoordinatesException();
        }
        // Gray values are read through interpolation, so sample positions need not fall on whole
        // pixels.
        final InterpolatedImage interpolatedSource = new InterpolatedImage(rawImage);
        // Bounds run from 0 to size minus 1 on each axis; any grid point that isOutside reports as
        // beyond them aborts the whole sampling.
        final FloatRectangle imageRectangle = new FloatRectangle(
                0, 0, rawImage.getWidth() - 1f, rawImage.getHeight() - 1f);
        final SamplingStatus samplingStatus = new SamplingStatus(relativeRoi, samplingCoordinates,
                decodingReport.getDecodedWidth(), decodingReport.getDecodedHeight(), printHeadSize);
        // One byte per grid point, steps in x times steps in y; a region of zero width or height
        // gives an empty array.
        final byte[] result = new byte[samplingStatus.samplingXSteps * samplingStatus.samplingYSteps];
        int targetOffset = 0;
        // In each row nextY must come before resetX and nextX: the first nextY call stays on the
        // region's starting row, and resetX returns x to the starting column after the previous
        // row moved it.
        while (samplingStatus.nextY()) {
            samplingStatus.resetX();
            while (samplingStatus.nextX()) {
                final FloatPoint currentSampleCoordinatesInFloat = samplingStatus
                        .getCurrentPositionInFloatPixels();
                if (imageRectangle.isOutside(currentSampleCoordinatesInFloat)) {
                    // Thrown at the first point beyond the image; the partly filled array is
                    // dropped.
                    throw new RoiOutOfImageException();
                }
                // The cast keeps the low 8 bits of the interpolated gray value.
                result[targetOffset] = (byte) interpolatedSource
                        .getGray(
                                currentSampleCoordinatesInFloat.x,
                                currentSampleCoordinatesInFloat.y);
                // Offsets grow row by row, so the point at step (i, j) lands at j * samplingXSteps
                // + i.
                targetOffset++;
            }
        }
        return new MonochromePixelsSource(samplingStatus.samplingXSteps, samplingStatus.samplingYSteps, result);
    }

    public PixelsSource getSampleData(
            DecodingReport decodingReport,
            RGBImage crop,
            FloatDimension printHeadSize,
            RelativeRoi relativeRoi)
            throws RoiOutOfImageException, MissingSamplingCoordinatesException {

        // 16-bit output is chosen for raw-based images that are not balancer outputs and for
        // 16-bit RGB sources; every other RGB image is sampled at 8 bits per channel.
        boolean is16bits = (crop instanceof RawBasedImage && !(crop instanceof RawImageAbstractBalancer)) ||
                (crop instanceof RGB16PixelsSource);
        final float[] samplingCoordinates = decodingReport.getLinearSamplingCoordinates();
        if (samplingCoordinates == null) {
            throw new MissingSamplingCoordinatesException();
        }
        // Each channel gets its own gray view and is interpolated separately, so the three values
        // at a point come from three lookups at the same coordinates.
        final InterpolatedImage interpolatedRedSource = new InterpolatedImage(new RedGrayscaler().withSource(crop));
        final InterpolatedImage interpolatedGreenSource = new InterpolatedImage(new GreenGrayscaler()
                .withSource(crop));
        final InterpolatedImage interpolatedBlueSource = new InterpolatedImage(new BlueGrayscaler()
                .withSource(crop));
        final FloatRectangle imageRectangle = new FloatRectangle(
                0, 0, crop.getWidth() - 1f, crop.getHeight() - 1f);
        final SamplingStatus samplingStatus = new SamplingStatus(relativeRoi, samplingCoordinates,
                decodingReport.getDecodedWidth(), decodingReport.getDecodedHeight(), printHeadSize);

        // The SamplingStatus is passed on unused, and the chosen helper performs the single walk
        // it supports.
        return is16bits ? sample16BitsRGBIntoRGB16(interpolatedRedSource, interpolatedGreenSource,
                interpolatedBlueSource, imageRectangle, samplingStatus) : sample8BitsRGBIntoRGB(interpolatedRedSource,
                interpolatedGreenSource, interpolatedBlueSource, imageRectangle, samplingStatus);
    }

    /**
     * Same walk as the monochrome path, but each channel is written into its own short plane, so
     * values above 255 are kept.
     */
    private RGB16PixelsSource sample16BitsRGBIntoRGB16(InterpolatedImage interpolatedRedSource,
                                                       InterpolatedImage interpolatedGreenSource, InterpolatedImage interpolatedBlueSource,
                                                       FloatRectangle imageRectangle, SamplingStatus samplingStatus) throws RoiOutOfImageException {
        short[] redResultImage;
        short[] greenResultImage;
        short[] blueResultImage;
        // Three planes of equal length, all indexed by the same targetOffset.
        redResultImage = new short[samplingStatus.samplingXSteps * samplingStatus.samplingYSteps];
        greenResultImage = new short[samplingStatus.samplingXSteps * samplingStatus.samplingYSteps];
        blueResultImage = new short[samplingStatus.samplingXSteps * samplingStatus.samplingYSteps];
        int targetOffset = 0;
        while (samplingStatus.nextY()) {
            samplingStatus.resetX();
            while (samplingStatus.nextX()) {
                final FloatPoint currentSampleCoordinatesInFloat = samplingStatus
                        .getCurrentPositionInFloatPixels();
                if (imageRectangle.isOutside(currentSampleCoordinatesInFloat)) {
                    throw new RoiOutOfImageException();
                }
                // The cast keeps the low 16 bits of each interpolated value.
                redResultImage[targetOffset] = (short) interpolatedRedSource.getGray(
                        currentSampleCoordinatesInFloat.x,
                        currentSampleCoordinatesInFloat.y);
                greenResultImage[targetOffset] = (short) interpolatedGreenSource.getGray(
                        currentSampleCoordinatesInFloat.x,
                        currentSampleCoordinatesInFloat.y);
                blueResultImage[targetOffset] = (short) interpolatedBlueSource.getGray(
                        currentSampleCoordinatesInFloat.x,
                        currentSampleCoordinatesInFloat.y);
                targetOffset++;
            }
        }
        return new RGB16PixelsSource(samplingStatus.samplingXSteps, samplingStatus.samplingYSteps, redResultImage,
                greenResultImage, blueResultImage);
    }

    private RGBPixelsSource sample8BitsRGBIntoRGB(InterpolatedImage interpolatedRedSource,
                                                  InterpolatedImage interpolatedGreenSource, InterpolatedImage interpolatedBlueSource,
                                                  FloatRectangle imageRectangle, SamplingStatus samplingStatus) throws RoiOutOfImageException {
        int[] resultImage;
        resultImage = new int[samplingStatus.samplingXSteps * samplingStatus.samplingYSteps];
        int targetOffset = 0;
        while (samplingStatus.nextY()) {
            samplingStatus.resetX();
            while (samplingStatus.nextX()) {
                final FloatPoint currentSampleCoordinatesInFloat8bBits = samplingStatus
                        .getCurrentPositionInFloatPixels();
                if (imageRectangle.isOutside(currentSampleCoordinatesInFloat8bBits)) {
                    throw new RoiOutOfImageException();
                }
                // Each channel is cut to its low 8 bits before packing.
                byte r = (byte) interpolatedRedSource.getGray(currentSampleCoordinatesInFloat8bBits.x,
                        currentSampleCoordinatesInFloat8bBits.y);
                byte g = (byte) interpolatedGreenSource.getGray(currentSampleCoordinatesInFloat8bBits.x,
                        currentSampleCoordinatesInFloat8bBits.y);
                byte b = (byte) interpolatedBlueSource.getGray(currentSampleCoordinatesInFloat8bBits.x,
                        currentSampleCoordinatesInFloat8bBits.y);
                // The masks after each shift drop the sign extension of negative bytes: (byte) 200
                // is -56, -56 << 16 is 0xFFC80000, and masking leaves 0x00C80000. With r = 0x12, g
                // = 0x34 and b = 0x56 the packed pixel is 0x00123456.
                resultImage[targetOffset] = ((r << 16) & 0x00FF0000) | ((g << 8) & 0x0000FF00) | (b & 0x000000FF);
                targetOffset++;
            }
        }

        return new RGBPixelsSource(samplingStatus.samplingXSteps, samplingStatus.samplingYSteps, resultImage);
    }

    /**
     * @return true if the sampling for the given decoding report, resolution and ROI is feasible, ie the ROI is inside
     * the image
     */
    public boolean checkSamplingFeasibility(
            DecodingReport decodingReport,
            IntDimension imageSize,
            FloatDimension printHeadSize,
            RelativeRoi relativeRoi)
            throws MissingSamplingCoordinatesException {
        final float[] samplingCoordinates = decodingReport.getLinearSamplingCoordinates();
        if (samplingCoordinates == null) {
            throw new MissingSamplingCoordinatesException();
        }
        final FloatRectangle imageRectangle = new FloatRectangle(
                0f, 0f, imageSize.getWidth() - 1f, imageSize.getHeight() - 1f);
        final SamplingStatus samplingStatus = new SamplingStatus(relativeRoi, samplingCoordinates,
                decodingReport.getDecodedWidth(), decodingReport.getDecodedHeight(), printHeadSize);
        // Same walk as the sampling methods, so a true result means they will not throw
        // RoiOutOfImageException for these inputs on an image of imageSize.
        while (samplingStatus.nextY()) {
            samplingStatus.resetX();
            while (samplingStatus.nextX()) {
                final FloatPoint faxMessageCoordinate = samplingStatus.getCurrentPositionInFloatPixels();
                if (imageRectangle.isOutside(faxMessageCoordinate)) {
                    // Returns at the first point beyond the image without visiting the rest.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Single-use cursor over the region's grid: the step indices only move forward and nextY is
     * never reset, so each walk needs a new instance.
     */
    private static class SamplingStatus {

        /**
         * Starting at -1 makes the first nextX or nextY call land on index 0 without moving the
         * position.
         */
        private int currentStepXIndex = -1;
        private int currentStepYIndex = -1;

        private final FloatPoint topLeftPixelsCoordinates;
        /**
         * Pixel displacement for one unit along the grid's x axis and y axis; each has both x and
         * y components, so the grid may be rotated or sheared relative to the image.
         */
        private final FloatPoint pixelsPerXMillimeter;
        private final FloatPoint pixelsPerYMillimeter;
        private final float samplingDistanceInMillimeters;
        private final FloatRectangle samplingArea;
        /**
         * Sign of the region's width or height, -1, 0 or 1, which sets the walking direction.
         */
        private final float samplingXSignum;
        private final float samplingYSignum;
        private final int samplingXSteps;
        private final int samplingYSteps;

        private FloatPoint currentPositionInMillimeters;

        SamplingStatus(
                final RelativeRoi relativeRoi,
                final float[] linearSamplingCoordinates,
                final int decodedWidth,
                final int decodedHeight,
                final FloatDimension printHeadSize) {
            // Span between the first and last of decodedWidth evenly spaced points across the
            // print head width; width 10 with 5 points gives 10 * 4 / 5 = 8.
            final float samplingWidthInPixels = printHeadSize.getWidth()
                    * (float) (decodedWidth - 1) / (float) decodedWidth;
            final float samplingHeightInPixels = printHeadSize.getHeight()
                    * (float) (decodedHeight - 1) / (float) decodedHeight;
            topLeftPixelsCoordinates = new FloatPoint(
                    linearSamplingCoordinates[0],
                    linearSamplingCoordinates[1]);
            // two coordinates (x, y) per sampling point
            final int bottomLeftOffset = ((decodedHeight - 1) * decodedWidth) * 2;
            // Points are stored row by row, decodedWidth per row; with decodedWidth 4 and
            // decodedHeight 3 the bottom-left point starts at (2 * 4) * 2 = 16 and the
            // bottom-right at (2 * 4 + 3) * 2 = 22, so the array needs at least 2 * width * height
            // floats.
            final FloatPoint bottomLeftPixelsCoordinates = new FloatPoint(
                    linearSamplingCoordinates[bottomLeftOffset],
                    linearSamplingCoordinates[bottomLeftOffset + 1]);
            final int bottomRightOffset = ((decodedHeight - 1) * decodedWidth + (decodedWidth - 1))
                    * 2;
            final FloatPoint bottomRightPixelsCoordinates = new FloatPoint(
                    linearSamplingCoordinates[bottomRightOffset],
                    linearSamplingCoordinates[bottomRightOffset + 1]);
            // The bottom edge, from bottom-left to bottom-right, divided by its span gives the
            // pixel step per unit along x.
            final float xPixelsPerXInMillimeters = (bottomRightPixelsCoordinates.x - bottomLeftPixelsCoordinates.x)
                    / samplingWidthInPixels;
            final float yPixelsPerXInMillimeters = (bottomRightPixelsCoordinates.y - bottomLeftPixelsCoordinates.y)
                    / samplingWidthInPixels;
            pixelsPerXMillimeter = new FloatPoint(xPixelsPerXInMillimeters, yPixelsPerXInMillimeters);
            // The left edge, from top-left to bottom-left, divided by its span gives the pixel
            // step per unit along y.
            final float xPixelsPerYInMillimeters = (bottomLeftPixelsCoordinates.x - topLeftPixelsCoordinates.x)
                    / samplingHeightInPixels;
            final float yPixelsPerYInMillimeters = (bottomLeftPixelsCoordinates.y - topLeftPixelsCoordinates.y)
                    / samplingHeightInPixels;
            pixelsPerYMillimeter = new FloatPoint(xPixelsPerYInMillimeters, yPixelsPerYInMillimeters);
            samplingDistanceInMillimeters = relativeRoi.getSamplingDistanceInMillimeters();
            samplingArea = relativeRoi.getCoordinates();
            samplingXSignum = Math.signum(samplingArea.getWidth());
            samplingYSignum = Math.signum(samplingArea.getHeight());
            // Multiplying by the sign makes the step counts non-negative: width -3 with distance
            // 0.5 gives round(6) = 6 steps walking leftward, and a zero width gives signum 0 and 0
            // steps.
            samplingXSteps = Math.round(samplingArea.getWidth() / samplingDistanceInMillimeters * samplingXSignum);
            samplingYSteps = Math.round(samplingArea.getHeight() / samplingDistanceInMillimeters * samplingYSignum);
            // The walk starts at the region's x and y, in grid units.
            currentPositionInMillimeters = new FloatPoint(samplingArea.getX(), samplingArea.getY());
        }

        FloatPoint getCurrentPositionInFloatPixels() {
            return millimetersToPixels(currentPositionInMillimeters);
        }

        /**
         * Affine map with the top-left grid point as origin: top-left (100, 50), x step (2, 0), y
         * step (0, 3) and position (1.5, 2) give (103, 56).
         */
        private FloatPoint millimetersToPixels(
                FloatPoint positionInMillimeters) {
            return new FloatPoint(
                    topLeftPixelsCoordinates.x + positionInMillimeters.x
                            * pixelsPerXMillimeter.x + positionInMillimeters.y
                            * pixelsPerYMillimeter.x,
                    topLeftPixelsCoordinates.y + positionInMillimeters.x
                            * pixelsPerXMillimeter.y + positionInMillimeters.y
                            * pixelsPerYMillimeter.y);
        }

        void resetX() {
            currentStepXIndex = -1;
            // Only x goes back to the start; y keeps the row chosen by nextY.
            currentPositionInMillimeters = new FloatPoint(samplingArea.getX(), currentPositionInMillimeters.y);
        }

        boolean nextX() {
            // The first call after a reset only sets index 0, so the first sample sits on the
            // region's starting column; later calls advance by one sampling distance in the
            // region's direction.
            if (++currentStepXIndex > 0) {
                currentPositionInMillimeters = new FloatPoint(
                        currentPositionInMillimeters.x + samplingXSignum
                                * samplingDistanceInMillimeters,
                        currentPositionInMillimeters.y);
            }
            // True while the index is below samplingXSteps, so exactly that many points are
            // visited per row.
            return !(currentStepXIndex >= samplingXSteps);
        }

        boolean nextY() {
            if (++currentStepYIndex > 0) {
                currentPositionInMillimeters = new FloatPoint(
                        currentPositionInMillimeters.x,
                        currentPositionInMillimeters.y + samplingYSignum
                                * samplingDistanceInMillimeters);
            }
            // The y index is never reset, so once the last row has been passed every later call
            // returns false.
            return !(currentStepYIndex >= samplingYSteps);
        }

    }

    /**
     * Exception thrown when the region of interest crops data out of the raw
     * image
     */
    public static class RoiOutOfImageException extends Exception {
    }

    /**
     * Exception thrown when the decoding report doesn't contain any sample
     * coordinates
     */
    public static class MissingSamplingCoordinatesException extends Exception {
    }

}
