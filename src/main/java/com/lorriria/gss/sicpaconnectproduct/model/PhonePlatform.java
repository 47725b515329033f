/*
 * Holds per-platform lists under the JSON keys android and ios. fromJson reads with a fresh
 * default Gson, while toJson writes with the Gson instance from Util, so the two directions may
 * use different settings.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import java.util.List;

public class PhonePlatform {

    @SerializedName("android")
    private List<Android> android;


    @SerializedName("ios")
    private List<Ios> ios;

    /**
     * Only the android list is set here; ios stays null until setIos is called.
     */
    public PhonePlatform(List<Android> android) {
        this.android = android;
    }

    public String toJson() {
        return Util.getGson().toJson(this);
    }

    public static PhonePlatform fromJson(String json) {
        return new Gson().fromJson(json, PhonePlatform.class);
    }

    public List<Android> getAndroid() {
        return android;
    }

    public void setAndroid(List<Android> android) {
        this.android = android;
    }

    public List<Ios> getIos() {
        return ios;
    }

    public void setIos(List<Ios> ios) {
        this.ios = ios;
    }
}
