/*
 * Jackson-bound description of a named region with float coordinates and an optional sampling
 * distance; unknown JSON properties are ignored on reading.
 */
package com.lorriria.ns.geometry;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelativeRoi {

    private FloatRectangle coordinates;
    private String name;
    private Float samplingDistanceInMillimeters = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FloatRectangle getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(FloatRectangle coordinates) {
        this.coordinates = coordinates;
    }

    public boolean hasSamplingDistanceInMillimeters() {
        return samplingDistanceInMillimeters != null;
    }

    /**
     * Call only after hasSamplingDistanceInMillimeters returns true, because unboxing the unset
     * null value throws NullPointerException.
     */
    public float getSamplingDistanceInMillimeters() {
        return samplingDistanceInMillimeters;
    }

    public void setSamplingDistanceInMillimeters(float val) {
        samplingDistanceInMillimeters = val;
    }
}
