/*
 * Wraps one ColorShift under the key colorShiftRequest, so the JSON nests the color-shift data one
 * level down. toString returns that JSON, built with a fresh default Gson on each call.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;

public class ColorShiftRequest {
    private ColorShift colorShiftRequest;

    public ColorShiftRequest(ColorShift colorShiftRequest) {
        this.colorShiftRequest = colorShiftRequest;
    }

    public ColorShift getColorShiftRequest() {
        return colorShiftRequest;
    }

    public void setColorShiftRequest(ColorShift colorShiftRequest) {
        this.colorShiftRequest = colorShiftRequest;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
