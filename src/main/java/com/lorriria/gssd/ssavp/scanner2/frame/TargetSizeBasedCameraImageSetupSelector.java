/*
 * Picks the frame size that gives the most pixels per millimetre across a target of a wanted
 * minimum width, while keeping that target at or beyond the lens minimum focus distance. The
 * search starts at the minimum focus distance and steps outward until the full sensor view at that
 * distance covers the wanted size. It then scans every size of an accepted aspect ratio, scales
 * the view angle by the size's share of the sensor's short side, and derives the distance at which
 * that narrower view spans exactly the wanted width. Sizes needing a closer distance than minimum
 * focus are rejected. The winner fixes a centered crop rectangle, the expected distance and the
 * resolution, and null is returned when no size fits within the maximum distance.
 */
package com.lorriria.gssd.ssavp.scanner2.frame;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;
import android.util.SizeF;

import com.lorriria.ssavp.logger.Logger;

import java.util.Objects;

public class TargetSizeBasedCameraImageSetupSelector extends CameraImageSetupSelector {
    /**
     * Width in millimetres the short side of the crop must span; it also divides the short-side
     * pixel count to give px/mm.
     */
    private final float wantedMinSizeInMmOfViewSurface;
    /**
     * Ratios are short side over long side, so orientation does not matter; the default 0.75
     * admits 4:3 sizes in either orientation.
     */
    private float[] acceptedFrameAspectRatios = new float[]{0.75F};
    /**
     * Inclusive upper bound on the distances tried: with a 100 mm start and 5 mm steps, the last
     * step tried is 300 mm.
     */
    private float maxAcceptableTargetDistanceInMm = 300;
    private float distanceIncrementInMm = 5;

    public TargetSizeBasedCameraImageSetupSelector(float wantedMinSizeInMmOfViewSurface){
        this.wantedMinSizeInMmOfViewSurface = wantedMinSizeInMmOfViewSurface;
    }

    /**
     * Gives the crop the same pixel size as the chosen frame, centered on the active array: frame
     * 1440x1080 on a 4000x3000 array gives Rect(1280, 960, 2720, 2040).
     */
    private Rect computeSensorCropRect(Rect sensorSize, Size chosenFrameSize) {
        int cropWidthHalf = chosenFrameSize.getWidth() >> 1;
        int cropHeightHalf = chosenFrameSize.getHeight() >> 1;
        Logger.v(tag, " cropWidthHalf: " + cropWidthHalf + " cropHeightHalf: " + cropHeightHalf);
        return new Rect(sensorSize.centerX() - cropWidthHalf, sensorSize.centerY() - cropHeightHalf, sensorSize.centerX() + cropWidthHalf, sensorSize.centerY() + cropHeightHalf);
    }

    private CameraImageSetup findBestCameraImageSetup(int imageFormat, CameraCharacteristics camera2Characteristics) {
        long startTimestamp = System.currentTimeMillis();
        StreamConfigurationMap map = camera2Characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // An unsupported format or an empty size list throws, while a missing array size, focal
        // list or physical size throws NullPointerException.
        Size[] possibleSizes = map.getOutputSizes(imageFormat);
        if (possibleSizes == null || possibleSizes.length == 0) {
            throw new RuntimeException("Image format " + imageFormat + " not supported");
        }

        Rect sensorSizeInPx = Objects.requireNonNull(camera2Characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE));
        int sensorSmallDimensionInPx = Math.min(sensorSizeInPx.width(), sensorSizeInPx.height());

        float[] focals = Objects.requireNonNull(camera2Characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS));
        // Only the first listed focal length is used in the view angle.
        double focal = focals[0];

        SizeF sensorSizeInMm = Objects.requireNonNull(camera2Characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE));
        // Full view angle across the sensor's short side: a short side of 3.6 mm with a 4.0 mm
        // focal gives 2*atan(0.45) = 0.846 rad.
        double maxViewAngleForSmallDimensionInRad = 2*Math.atan(Math.min(sensorSizeInMm.getWidth(), sensorSizeInMm.getHeight()) / (2*focal));

        Logger.v(tag, "sensorSizeInPx=" + sensorSizeInPx +
                ", SENSOR_INFO_PIXEL_ARRAY_SIZE=" + Objects.requireNonNull(camera2Characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)) +
                ", SENSOR_INFO_ACTIVE_ARRAY_SIZE=" + Objects.requireNonNull(camera2Characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)) +
                ", sensorSizeInMm = " + sensorSizeInMm +
                ", focal length = " + focal +
                ", sensorSmallDimInPx=" + sensorSmallDimensionInPx);

        
        float chosenMinFocusDistanceInMm = computeMinFocusDistanceInMm(camera2Characteristics);
        if (Float.isInfinite(chosenMinFocusDistanceInMm)) {
            // A fixed-focus lens reports zero diopters, which gives no usable minimum focus
            // distance, so the default is used as when the camera reports none
            chosenMinFocusDistanceInMm = getDefaultMinFocusDistanceInMm();
        }

        Size chosenFrameSize = null;
        double expectedDistanceInMmForWantedTargetSurface = 0;
        float attemptedBestPhysicalResolution = 0;
        // Starts at the minimum focus distance: a target closer than that could not be in focus
        // anyway.
        float attemptedCurrentDistance = chosenMinFocusDistanceInMm;
        double fovInSmallDimForBestSensorCrop = 0;
        double attemptedBestExpectedDistanceInMmForWantedTargetSurface;
        double attemptedBestFovInSmallDimForBestSensorCrop;

        while (chosenFrameSize == null && attemptedCurrentDistance <= maxAcceptableTargetDistanceInMm) {
            // Width of scene covered by the full sensor's short side at this distance: 2 * 100 *
            // tan(0.423) = 90 mm at 100 mm with the angle above.
            double currentTargetSurfaceSmallDimensionAtCurrentDistanceInMm = 2 * attemptedCurrentDistance * Math.tan(maxViewAngleForSmallDimensionInRad / 2);

            Logger.v(tag, "currentDistance = " + attemptedCurrentDistance + ", targetSurfaceSmallDimensionAtCurrentDistanceInMm= " + currentTargetSurfaceSmallDimensionAtCurrentDistanceInMm + ", wantedMinSizeInMmOfViewSurface= " + wantedMinSizeInMmOfViewSurface);
            // The per-size checks below never read the current distance, so once this test passes,
            // either a size is chosen at this step or no later step chooses one. The remaining
            // steps only repeat the same scan up to the maximum distance.
            if (wantedMinSizeInMmOfViewSurface <= currentTargetSurfaceSmallDimensionAtCurrentDistanceInMm) {
                // big enough FOV
                for (Size possibleSize : possibleSizes) {
                    double currentAspectRatio = (double) Math.min(possibleSize.getHeight(), possibleSize.getWidth()) / Math.max(possibleSize.getHeight(), possibleSize.getWidth());

                    if(isAcceptedAspectRatio(currentAspectRatio)) {
                        int currentFormSmallDimensionInPx = Math.min(possibleSize.getHeight(), possibleSize.getWidth());
                        // Scales the angle linearly by the ratio of pixel counts, treating the
                        // crop as a same-size window on the sensor: 0.846 * 1080 / 3000 = 0.305
                        // rad for a 1440x1080 frame.
                        double currentFovInSmallDimWhenCropSensorLikeFrame = maxViewAngleForSmallDimensionInRad * currentFormSmallDimensionInPx / sensorSmallDimensionInPx;
                        Logger.v(tag, "For current frame currentFovInSmallDimWhenCropSensorLikeFrame: " + currentFovInSmallDimWhenCropSensorLikeFrame);
                        // Distance at which the crop view spans exactly the wanted width: with 50
                        // mm and 0.305 rad this is 50 / (2 * tan(0.152)) = 162.9 mm.
                        double currentExpectedDistanceInMmForWantedTargetSurface = wantedMinSizeInMmOfViewSurface / (2 * Math.tan(currentFovInSmallDimWhenCropSensorLikeFrame / 2));
                        Logger.v(tag, "For current frame currentExpectedDistanceInMmForWantedTargetSurface: " + currentExpectedDistanceInMmForWantedTargetSurface);
                        // The negated comparison also rejects a NaN distance. A larger frame
                        // widens the view and pulls this distance closer, so the minimum focus
                        // distance caps how large a frame may be.
                        if (!(currentExpectedDistanceInMmForWantedTargetSurface >= chosenMinFocusDistanceInMm)) {
                            Logger.v(tag, "Rejecting frame size " + possibleSize + " because it forces to be closer than focus distance to match target");
                        } else {
                            // The divisor is the same for every size, so the best resolution is
                            // simply the largest short side that passes the focus test. Example
                            // with 50 mm: 1440x1080 gives 21.6 px/mm at 162.9 mm, and 1920x1440
                            // gives 28.8 px/mm at 121.5 mm, so with a 100 mm focus limit 1920x1440
                            // wins.
                            float currentPhysicalResolution = currentFormSmallDimensionInPx/wantedMinSizeInMmOfViewSurface;
                            if (currentPhysicalResolution > attemptedBestPhysicalResolution) {
                                Logger.v(tag,"New best frame size " + possibleSize + " (" + currentAspectRatio + ")");
                                Logger.v(tag,"New best frame physical resolution " + currentPhysicalResolution);
                                Logger.v(tag,"New best fovInSmallDimForBestSensorCrop " + currentFovInSmallDimWhenCropSensorLikeFrame);
                                Logger.v(tag,"New best expected distance for wanted target surface   " + currentExpectedDistanceInMmForWantedTargetSurface);
                                attemptedBestPhysicalResolution = currentPhysicalResolution;
                                attemptedBestExpectedDistanceInMmForWantedTargetSurface = currentExpectedDistanceInMmForWantedTargetSurface;
                                attemptedBestFovInSmallDimForBestSensorCrop = currentFovInSmallDimWhenCropSensorLikeFrame;

                                expectedDistanceInMmForWantedTargetSurface = attemptedBestExpectedDistanceInMmForWantedTargetSurface;
                                fovInSmallDimForBestSensorCrop = attemptedBestFovInSmallDimForBestSensorCrop;
                                chosenFrameSize = possibleSize;
                            } else {
                                Logger.v(tag, "Rejecting frame size " + possibleSize + " because it is not best physical resolution");
                            }
                        }
                    } else {
                        Logger.v(tag, "Rejecting frame size " + possibleSize + " because its aspect ratio is " + currentAspectRatio);
                    }
                }
            } else {
                // FOV is not sufficient
                Logger.v(tag, "Skipping currentDistance, fov is not sufficient ");
            }

            // Stepping only when nothing was chosen ends the outer loop at the first step that
            // yields a size. Example: a 150 mm wanted width with a 0.9 mm-per-mm coverage needs
            // 166.7 mm, reached at the 170 mm step.
            if (chosenFrameSize == null) {
                // Keep searching at greater distance
                attemptedCurrentDistance += distanceIncrementInMm;
            }
        }

        if (chosenFrameSize == null){
            Logger.w(tag, "Could not find any good frame size ");
            return null;
        } else {
            Logger.v(tag, "Best frame size : " + chosenFrameSize);
        }

        CameraImageSetup cameraImageSetup = new CameraImageSetup();
        cameraImageSetup.setFrameSize(chosenFrameSize);
        Rect sensorCropRect = computeSensorCropRect(sensorSizeInPx, cameraImageSetup.getFrameSize());
        int sensorCropSmallDimensionInPx = Math.min(sensorCropRect.width(), sensorCropRect.height());
        // Inverts the distance formula, so it should come back to the wanted width: 2 * 162.9 *
        // tan(0.152) = 50 mm.
        double finalTargetSurfaceSmallDimensionInMmAtExpectedDistance = 2 * expectedDistanceInMmForWantedTargetSurface * Math.tan(fovInSmallDimForBestSensorCrop / 2);

        Logger.v(tag, " sensorCropRect: " + sensorCropRect.toShortString());
        cameraImageSetup.setSensorCropArea(sensorCropRect);
        // This search always reports a focusing lens, even when the default minimum focus distance
        // replaced an unusable reading.
        cameraImageSetup.setFixedFocus(false);
        cameraImageSetup.setExpectedDistanceOfTargetInMm((int) Math.round(expectedDistanceInMmForWantedTargetSurface));
        cameraImageSetup.setExpectedSensorPhysicalResolutionInPxPerMm(attemptedBestPhysicalResolution);

        Logger.v(tag, " maxViewAngleForSmallDimensionInRad: " + maxViewAngleForSmallDimensionInRad + " sensorCropSmallDimInPx =" + sensorCropSmallDimensionInPx  +" sensorSmallDimInPx=" +sensorSmallDimensionInPx);
        Logger.v(tag, " actualFovForSensorCropSize: " + fovInSmallDimForBestSensorCrop);
        Logger.v(tag, " expectedDistanceForWantedTargetSurfaceInMm: " + expectedDistanceInMmForWantedTargetSurface);
        Logger.v(tag, " (just checking) targetSurfaceSmallDimInMmAtExpectedDistance: " + finalTargetSurfaceSmallDimensionInMmAtExpectedDistance);

        long elapsedTime = System.currentTimeMillis() - startTimestamp;
        Logger.i(tag, "Selected frame size in " + elapsedTime + " ms ");
        return cameraImageSetup;
    }

    /**
     * Accepts a ratio within 0.05 of any listed value: 1920x1080 (0.5625) fails against 0.75,
     * while 1440x1080 (0.75) passes. An empty array accepts nothing.
     */
    private boolean isAcceptedAspectRatio(double currentAspectRatio) {
        for (float aspectRatio : acceptedFrameAspectRatios) {
            if (Math.abs(currentAspectRatio - aspectRatio) < 0.05) {
                return true;
            }
        }
        return false;
    }

    @Override
    public CameraImageSetup selectCameraImageSetup(boolean sensorSizedFrame, int imageFormat, CameraCharacteristics camera2Characteristics) {
        if (sensorSizedFrame) {
            // Searches with format code 35, then replaces only the frame size with the whole
            // active array. The crop, distance and resolution keep the values derived from the
            // searched size.
            CameraImageSetup cameraImageSetup = findBestCameraImageSetup(35, camera2Characteristics);
            if (cameraImageSetup == null) {
                //unable to find a camera image setup with a size within the frame size limitations
                return null;
            } else {
                Rect sensorRect = Objects.requireNonNull(camera2Characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE));
                cameraImageSetup.setFrameSize(new Size(sensorRect.width(), sensorRect.height()));
                return cameraImageSetup;
            }
        } else {
            return findBestCameraImageSetup(imageFormat, camera2Characteristics);
        }
    }

    /**
     * Entries must be short over long, for example 0.5625 for 16:9; the array is stored without a
     * copy.
     */
    public void setAcceptedFrameAspectRatios(float[] acceptedFrameAspectRatios) {
        this.acceptedFrameAspectRatios = acceptedFrameAspectRatios;
    }

    /**
     * step added to the tried target distance when no frame size fits
     */
    public void setDistanceIncrementInMm(float distanceIncrementInMm) {
        // Smaller steps find the first sufficient distance more finely but take more passes over
        // the size list.
        this.distanceIncrementInMm = distanceIncrementInMm;
    }

    /**
     * maximum distance we will look at a target
     */
    public void setMaxAcceptableTargetDistanceInMm(float maxAcceptableTargetDistanceInMm) {
        this.maxAcceptableTargetDistanceInMm = maxAcceptableTargetDistanceInMm;
    }
}
