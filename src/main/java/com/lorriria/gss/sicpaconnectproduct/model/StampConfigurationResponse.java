/*
 * Holds a versioned list of Stamp entries that Gson reads from JSON in fromJson and writes back in
 * toString, and that Realm can store together with its list.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;

import io.realm.RealmList;
import io.realm.RealmObject;

public class StampConfigurationResponse extends RealmObject {

    private int version;
    private RealmList<Stamp> brands;

    public StampConfigurationResponse() {
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setBrands(RealmList<Stamp> brands) {
        this.brands = brands;
    }

    public int getVersion() {
        return version;
    }

    public RealmList<Stamp> getBrands() {
        return brands;
    }

    @Override
    public String toString() {
        final Gson gson = new Gson();
        // Produces JSON rather than a short summary, so logging this object prints the whole brand
        // list.
        return gson.toJson(this);
    }

    public static StampConfigurationResponse fromJson(String json) {
        final Gson gson = new Gson();
        return gson.fromJson(json, StampConfigurationResponse.class);
    }

}
