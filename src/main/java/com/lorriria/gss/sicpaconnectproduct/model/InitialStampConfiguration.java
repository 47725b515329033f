/*
 * Realm record of the initial stamp configuration, keyed by version and holding a list of Stamp
 * rows called brands. It converts to and from JSON with a fresh default Gson.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class InitialStampConfiguration extends RealmObject {

    /**
     * Version is the primary key, so Realm holds at most one row per version number.
     */
    @PrimaryKey
    private int version;

    private RealmList<Stamp> brands;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setBrands(RealmList<Stamp> brands) {
        this.brands = brands;
    }

    public InitialStampConfiguration() {
    }

    public int getVersion() {
        return version;
    }

    public RealmList<Stamp> getBrands() {
        return brands;
    }

    /**
     * Reads brands directly from the other object's field and passes that list to setBrands; the
     * list elements are not copied here.
     */
    public InitialStampConfiguration(InitialStampConfiguration initConfig) {

        setVersion(initConfig.getVersion());
        setBrands(initConfig.brands);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static InitialStampConfiguration fromJson(String json) {
        return new Gson().fromJson(json, InitialStampConfiguration.class);
    }
}
