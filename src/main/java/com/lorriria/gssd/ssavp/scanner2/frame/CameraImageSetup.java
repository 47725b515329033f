/*
 * Plain data holder that a selector fills and its caller reads. It carries the chosen output frame
 * size and a crop rectangle centered on the sensor active array. It also records whether focus is
 * fixed and, from the target-size search only, the expected target distance and the
 * pixels-per-millimetre resolution across the wanted surface.
 */
package com.lorriria.gssd.ssavp.scanner2.frame;

import android.graphics.Rect;
import android.util.Size;

/**
 * Class holding important computed values about the camera2 API image and sensor
 */
public class CameraImageSetup {
    private Size frameSize;
    /**
     * Crop rectangle in active-array pixel coordinates, centered on the array center; its size can
     * differ from frameSize, for example when the frame is the whole array.
     */
    private Rect sensorCropArea;
    private boolean fixedFocus;
    /**
     * Stays 0 unless a selector sets it; the legacy selector never sets this or the resolution
     * below, so both read 0 there.
     */
    private int expectedDistanceOfTargetInMm;
    //TODO std unit
    private float expectedSensorPhysicalResolutionInPxPerMm;

    public int getExpectedDistanceOfTargetInMm() {
        return expectedDistanceOfTargetInMm;
    }

    public float getExpectedSensorPhysicalResolutionInPxPerMm() {
        return expectedSensorPhysicalResolutionInPxPerMm;
    }

    public Size getFrameSize() {
        return frameSize;
    }

    public Rect getSensorCropArea() {
        return sensorCropArea;
    }

    public boolean isFixedFocus() {
        return fixedFocus;
    }

    public void setExpectedDistanceOfTargetInMm(int expectedDistanceOfTargetInMm) {
        this.expectedDistanceOfTargetInMm = expectedDistanceOfTargetInMm;
    }

    public void setExpectedSensorPhysicalResolutionInPxPerMm(float expectedSensorPhysicalResolutionInPxPerMm) {
        this.expectedSensorPhysicalResolutionInPxPerMm = expectedSensorPhysicalResolutionInPxPerMm;
    }

    public void setFixedFocus(boolean fixedFocus) {
        this.fixedFocus = fixedFocus;
    }

    public void setFrameSize(Size frameSize) {
        this.frameSize = frameSize;
    }

    public void setSensorCropArea(Rect sensorCropArea) {
        this.sensorCropArea = sensorCropArea;
    }

    @Override
    public String toString(){
        return "CameraImageSetup{" +
                "frameSize=" + frameSize +
                ", sensorCropArea=" + sensorCropArea +
                ", fixedFocus=" + fixedFocus +
                ", expectedDistanceInMm=" + expectedDistanceOfTargetInMm +
                ", expectedSensorPhysicalResolutionInPxPerMm=" + expectedSensorPhysicalResolutionInPxPerMm +
                '}';
    }
}
