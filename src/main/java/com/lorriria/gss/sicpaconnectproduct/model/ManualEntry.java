/*
 * Holds one string, manualEntryRegex, parsed from JSON with a fresh default Gson. The field stays
 * null when the JSON lacks that key.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;

public class ManualEntry {
    private String manualEntryRegex;

    public String getManualEntryRegex() {
        return manualEntryRegex;
    }

    public void setManualEntryRegex(String manualEntryRegex) {
        this.manualEntryRegex = manualEntryRegex;
    }

    public static ManualEntry fromJson(String json) {
        return new Gson().fromJson(json, ManualEntry.class);
    }
}
