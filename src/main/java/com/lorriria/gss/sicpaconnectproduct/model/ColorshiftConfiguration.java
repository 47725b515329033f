/*
 * Stores a color-shift setup in Realm: a version number, a list of Image rows and a file path,
 * under the integer key colorShiftId. It converts to and from JSON with a fresh default Gson, so
 * the JSON keys are the field names version, colorShiftId, images and filePath.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm record of a color-shift configuration, keyed by the stamp id, so saving the same stamp's
 * configuration replaces the row.
 */
public class ColorshiftConfiguration extends RealmObject {

    private int version;

    @PrimaryKey
    private int colorShiftId;

    private RealmList<Image> images;

    /**
     * Starts filePath as an empty string rather than null. Gson uses this no-argument constructor
     * too, so JSON without a filePath key also yields "".
     */
    public ColorshiftConfiguration() {
        setFilePath("");
    }

    private String filePath;

    public void setVersion(int version) {
        this.version = version;
    }

    public int getColorShiftId() {
        return colorShiftId;
    }

    public void setColorShiftId(int colorShiftId) {
        this.colorShiftId = colorShiftId;
    }

    public RealmList<Image> getImages() {
        return images;
    }

    public void setImages(RealmList<Image> images) {
        this.images = images;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns the same value as getColorShiftId, under a second name.
     */
    public int getId_colorshift() {
        return colorShiftId;
    }

    /**
     * This getter and the setter below read and write the same images field as getImages and
     * setImages.
     */
    public RealmList<Image> getColorshiftImages() {
        return images;
    }

    public void setColorshiftImages(RealmList<Image> images) {
        this.images = images;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static ColorshiftConfiguration fromJson(String json) {
        return new Gson().fromJson(json, ColorshiftConfiguration.class);
    }
}
