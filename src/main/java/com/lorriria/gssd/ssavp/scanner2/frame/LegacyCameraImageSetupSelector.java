/*
 * Chooses a frame size and a centered sensor crop rectangle from fixed pixel limits rather than
 * from target geometry. selectCameraImageSetup either takes the whole active array as the frame,
 * or picks the largest output size for the format that fits under the width cap and lies near the
 * array's aspect ratio. With the half-sensor limit on, that size must also be smaller than the
 * array. computeSensorCropArea then centers a rectangle on the array whose size is a frame size
 * divided by the crop divider. Each selection reads the fields at call time, so setter changes
 * affect only later selections.
 */
package com.lorriria.gssd.ssavp.scanner2.frame;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import com.lorriria.ssavp.logger.Logger;

import java.util.Objects;

public class LegacyCameraImageSetupSelector extends CameraImageSetupSelector {
    /**
     * When true, the width cap becomes the smaller of frameMaxWidth and half the active array
     * width, and candidates must also pass the minimum zoom check.
     */
    private boolean doLimitYuvFrameToHalfSensor = true;
    /**
     * A divider of 1 makes the crop the same pixel size as the frame it is based on; larger values
     * shrink the crop around the sensor center.
     */
    private float frameSizeDividerToCropSensor = 1F;
    private int frameMaxWidth = 1080;
    /**
     * With the default of 1, a size passes the zoom check only if it is strictly smaller than the
     * active array in both width and height.
     */
    private float frameMinZoomFactor = 1;

    /**
     * Builds the crop from the chosen frame size, or, for a sensor-sized frame, from a size picked
     * for format code 35, because the chosen frame is then the whole array. Example: frame
     * 1024x768, divider 1, array 4000x3000 centered at (2000, 1500) gives Rect(1488, 1116, 2512,
     * 1884).
     */
    private Rect computeSensorCropArea(boolean sensorSizedFrame, int imageFormat, StreamConfigurationMap map, CameraCharacteristics camera2Characteristics, Size chosenFrameSize) {
        float sizeDiv = frameSizeDividerToCropSensor;

        int sensorCropWidth;
        int sensorCropHeight;

        if (sensorSizedFrame) {
            Size sensorSizeFrame = selectFrameSize(35, map, camera2Characteristics);
            sensorCropWidth = Math.round(sensorSizeFrame.getWidth() / sizeDiv);
            sensorCropHeight = Math.round(sensorSizeFrame.getHeight() / sizeDiv);
        } else {
            sensorCropWidth = Math.round(chosenFrameSize.getWidth() / sizeDiv);
            sensorCropHeight = Math.round(chosenFrameSize.getHeight() / sizeDiv);
        }

        Logger.v(tag, " crop sensor " + sensorCropWidth + " x " + sensorCropHeight);
        Rect sensorSize = camera2Characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Logger.v(tag, " sensorSize " + sensorSize);
        // Halving by shift floors, so an odd crop size loses one pixel: a width of 961 gives half
        // 480 and a 960-pixel-wide rectangle.
        int cropWidthHalf = sensorCropWidth >> 1;
        int cropHeightHalf = sensorCropHeight >> 1;
        Logger.v(tag, " cropWidthHalf: " + cropWidthHalf + " cropHeightHalf: " + cropHeightHalf);
        return new Rect(sensorSize.centerX() - cropWidthHalf, sensorSize.centerY() - cropHeightHalf, sensorSize.centerX() + cropWidthHalf, sensorSize.centerY() + cropHeightHalf);
    }

    /**
     * Example with a 4000x3000 array and default settings: the cap is min(1080, 2000) = 1080 and
     * the target ratio is 1.333. 1920x1080 fails the width cap, 960x540 (ratio 1.778) misses the
     * 0.15 tolerance, and 1024x768 passes every test with zoom 3.9 in both axes, so it wins.
     */
    private Size selectFrameSize(int imageFormat, StreamConfigurationMap map, CameraCharacteristics camera2Characteristics) {
        Size[] sizes = map.getOutputSizes(imageFormat);
        // An unsupported format or an empty size list ends selection with a RuntimeException
        // instead of a null result.
        if (sizes == null || sizes.length == 0) {
            throw new RuntimeException("Image format " + imageFormat + " not supported");
        }

        // falls back to a 3840x2160 sensor when the active array size is unknown
        Rect sensorActiveArraySize = camera2Characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (sensorActiveArraySize == null) {
            Logger.w(tag, "characteristics SENSOR_INFO_ACTIVE_ARRAY_SIZE is null");
            sensorActiveArraySize = new Rect(0, 0, 3840, 2160);
        }

        int maxWidth;
        if (doLimitYuvFrameToHalfSensor) {
            maxWidth = Math.min(frameMaxWidth, sensorActiveArraySize.width() / 2);
        } else {
            maxWidth = frameMaxWidth;
        }

        Size bestSize = null;
        int bestFrameArea = 0;
        float minZoomFactor = frameMinZoomFactor;
        // The target is width over height of the active array, so a size in the swapped
        // orientation fails this first pass.
        float wantedAspectRatio = (float) sensorActiveArraySize.width() / (float) sensorActiveArraySize.height();
        float maxAspectRatioError = 0.15F;

        for (Size size : sizes) {
            int frameArea = size.getWidth() * size.getHeight();
            float aspectRatio = (float) size.getWidth() / (float) size.getHeight();
            float zoomX = (float) sensorActiveArraySize.width() / (float) size.getWidth();
            float zoomY = (float) sensorActiveArraySize.height() / (float) size.getHeight();
            Logger.v(tag, "Possible frame size " + size + " of aspect ration " + aspectRatio + " (target aspect ration=" + wantedAspectRatio + "), zoom factor: " + zoomX);

            if (size.getWidth() <= maxWidth) {
                if (Math.abs(aspectRatio - wantedAspectRatio) < maxAspectRatioError) {
                    // Strict comparison keeps the first of several sizes with equal area.
                    if (frameArea > bestFrameArea) {
                        if (!doLimitYuvFrameToHalfSensor || (zoomX > minZoomFactor && zoomY > minZoomFactor)) {
                            bestSize = size;
                            bestFrameArea = frameArea;
                        }
                    }
                }
            }
        }

        // The second pass drops the aspect and zoom tests and keeps only the width cap;
        // bestFrameArea is still 0 here because the first pass chose nothing.
        if (bestSize == null) {
            Logger.w(tag, "Could not find frame size with wanted aspect ratio");
            for (Size size : sizes) {
                int frameArea = size.getWidth() * size.getHeight();
                if (size.getWidth() <= maxWidth) {
                    if (frameArea > bestFrameArea) {
                        bestSize = size;
                        bestFrameArea = frameArea;
                    }
                }
            }
        }

        // Reached only when every size is wider than the cap; the list's last entry is then
        // returned whatever its size.
        if (bestSize == null) {
            //last resort
            bestSize = sizes[sizes.length - 1];
        }

        return bestSize;
    }

    @Override
    public CameraImageSetup selectCameraImageSetup(boolean sensorSizedFrame, int imageFormat, CameraCharacteristics camera2Characteristics) {
        // Sensor-sized mode requires the active array size and throws NullPointerException without
        // it, while the other mode lets selectFrameSize assume an array. fixedFocus and the
        // distance fields are left at their defaults.
        CameraImageSetup cameraImageSetup = new CameraImageSetup();
        StreamConfigurationMap map = camera2Characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size chosenFrameSize;
        if (sensorSizedFrame) {
            Rect sensorRect = Objects.requireNonNull(camera2Characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE));
            chosenFrameSize = new Size(sensorRect.width(), sensorRect.height());
        } else {
            chosenFrameSize =selectFrameSize(imageFormat, map, camera2Characteristics);
        }
        cameraImageSetup.setFrameSize(chosenFrameSize);
        // The crop is computed after the frame is stored because in the non-sensor mode it is
        // derived from that stored size.
        Rect sensorCropArea = computeSensorCropArea(sensorSizedFrame, imageFormat, map, camera2Characteristics, cameraImageSetup.getFrameSize());
        cameraImageSetup.setSensorCropArea(sensorCropArea);

        return cameraImageSetup;
    }

    /**
     * @param doLimitYuvFrameToHalfSensor true if want to reduce YUV_420_888 frame size to a max of half the sensor size
     */
    public void setDoLimitYuvFrameToHalfSensor(boolean doLimitYuvFrameToHalfSensor) {
        this.doLimitYuvFrameToHalfSensor = doLimitYuvFrameToHalfSensor;
    }

    public void setFrameMaxWidth(int frameMaxWidth) {
        this.frameMaxWidth = frameMaxWidth;
    }

    /**
     * @param frameMinZoomFactor min zoom. If size of frame leads to zoom below the min, size will be rejected
     */
    public void setFrameMinZoomFactor(float frameMinZoomFactor) {
        this.frameMinZoomFactor = frameMinZoomFactor;
    }

    /**
     * if frame size is a 1080p, a frame size divider = 2 will result in a center crop of 960x540
     */
    public void setFrameSizeDividerToCropSensor(float frameSizeDividerToCropSensor) {
        this.frameSizeDividerToCropSensor = frameSizeDividerToCropSensor;
    }
}
