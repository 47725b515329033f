/*
 * Holds the scanner-related settings of one selector as plain fields that fromJson fills from JSON
 * and toJson writes back out. It is not a Realm object or Parcelable, so JSON is its only
 * conversion path, and nested objects such as the colour-shift image and manual entry are
 * converted along with it.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

public class SelectorField {
    private String selectorType;
    private String scannerName;
    private String symbolType;
    private String bgImage;
    private ColorShiftImage colorShiftImage;
    private ManualEntry manualEntry;
    private ProjectConfig projectConfig;
    /**
     * Kept as text only; nothing in this class compiles or applies the pattern.
     */
    private String barcodeScannerRegex;

    public ColorShiftImage getColorShiftImage() {
        return colorShiftImage;
    }

    public String getSelectorType() {
        return selectorType;
    }

    public void setSelectorType(String selectorType) {
        this.selectorType = selectorType;
    }

    public String getScannerName() {
        return scannerName;
    }

    public void setScannerName(String scannerName) {
        this.scannerName = scannerName;
    }

    public String getSymbolType() {
        return symbolType;
    }

    public void setSymbolType(String symbolType) {
        this.symbolType = symbolType;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setColorShiftImage(ColorShiftImage colorShiftImage) {
        this.colorShiftImage = colorShiftImage;
    }

    public ManualEntry getManualEntry() {
        return manualEntry;
    }

    public void setManualEntry(ManualEntry manualEntry) {
        this.manualEntry = manualEntry;
    }

    public ProjectConfig getProjectConfig() {
        return projectConfig;
    }

    public void setProjectConfig(ProjectConfig projectConfig) {
        this.projectConfig = projectConfig;
    }

    public String getBarcodeScannerRegex() {
        return barcodeScannerRegex;
    }

    public void setBarcodeScannerRegex(String barcodeScannerRegex) {
        this.barcodeScannerRegex = barcodeScannerRegex;
    }

    /**
     * Builds a new default Gson on each call; by Gson's rules, null or empty input gives null
     * instead of an object.
     */
    public static SelectorField fromJson(String json) {
        final Gson gson = new Gson();
        return gson.fromJson(json, SelectorField.class);
    }

    /**
     * Serialises through the shared Gson from Util rather than the default one used in fromJson,
     * so any settings of that instance take effect only when writing.
     */
    public String toJson() {
        return Util.getGson().toJson(this);
    }
}
