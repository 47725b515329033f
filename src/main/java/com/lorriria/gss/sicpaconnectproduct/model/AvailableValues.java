/*
 * Groups six lists of values by category (suspicious reported, suspicious detected,
 * whistleblowing, genuine, fake and default), with a plain getter and setter for each. Each list
 * stays null until it is set or read from JSON.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.annotations.SerializedName;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import java.util.ArrayList;

public class AvailableValues {

    private ArrayList<SuspiciousReported> suspiciousReported;

    private ArrayList<SuspiciousDetected> suspiciousDetected;

    private ArrayList<Whistleblowing> whistleblowing;

    private ArrayList<Genuine> genuine;

    private ArrayList<Fake> fake;

    @SerializedName("default")
    private ArrayList<Default> defaultVal;


    public ArrayList<SuspiciousReported> getSuspiciousReported() {
        return suspiciousReported;
    }

    public void setSuspiciousReported(ArrayList<SuspiciousReported> suspiciousReported) {
        this.suspiciousReported = suspiciousReported;
    }

    public ArrayList<SuspiciousDetected> getSuspiciousDetected() {
        return suspiciousDetected;
    }

    public void setSuspiciousDetected(ArrayList<SuspiciousDetected> suspiciousDetected) {
        this.suspiciousDetected = suspiciousDetected;
    }

    public ArrayList<Whistleblowing> getWhistleblowing() {
        return whistleblowing;
    }

    public void setWhistleblowing(ArrayList<Whistleblowing> whistleblowing) {
        this.whistleblowing = whistleblowing;
    }

    public ArrayList<Genuine> getGenuine() {
        return genuine;
    }

    public void setGenuine(ArrayList<Genuine> genuine) {
        this.genuine = genuine;
    }

    public ArrayList<Fake> getFake() {
        return fake;
    }

    public void setFake(ArrayList<Fake> fake) {
        this.fake = fake;
    }

    public ArrayList<Default> getDefaultVal() {
        return defaultVal;
    }

    public void setDefaultVal(ArrayList<Default> defaultVal) {
        this.defaultVal = defaultVal;
    }

    /**
     * Serializes through the Gson instance from Util rather than a new one, so any settings on
     * that instance apply here. All six list fields are written, with defaultVal under the key
     * "default".
     */
    public String toJson() {
        return Util.getGson().toJson(this);
    }
}
