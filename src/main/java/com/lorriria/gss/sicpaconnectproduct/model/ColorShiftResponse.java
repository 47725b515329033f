/*
 * Reply wrapper: fromJson expects the ColorShift object under the key colorShiftResponse and
 * leaves the field null when that key is absent. toString writes the same shape back with a fresh
 * default Gson.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;

public class ColorShiftResponse {
    private ColorShift colorShiftResponse;

    public ColorShift getColorShiftResponse() {
        return colorShiftResponse;
    }

    public void setColorShiftResponse(ColorShift colorShiftResponse) {
        this.colorShiftResponse = colorShiftResponse;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
    public static ColorShiftResponse fromJson(String json) {
        return new Gson().fromJson(json, ColorShiftResponse.class);
    }
}
