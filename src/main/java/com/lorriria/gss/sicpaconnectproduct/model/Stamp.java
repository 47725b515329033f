/*
 * Records, for one stamp id, a regex, an image count and a colour-shift version as a Realm object;
 * StampConfigurationResponse keeps these in its brands list, and Gson fills them by field name
 * when that response is parsed.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import io.realm.RealmObject;

public class Stamp extends RealmObject {

    private int id;
    private String regex;
    private int numberOfImages;
    private int colorshiftVersion;

    public void setId(int id) {
        this.id = id;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public void setNumberOfImages(int numberOfImages) {
        this.numberOfImages = numberOfImages;
    }

    public void setColorshiftVersion(int colorshiftVersion) {
        this.colorshiftVersion = colorshiftVersion;
    }

    public Stamp() {
    }

    public int getId() {
        return id;
    }

    public String getRegex() {
        return regex;
    }

    public int getNumberOfImages() {
        return numberOfImages;
    }

    public int getColorshiftVersion() {
        return colorshiftVersion;
    }

}
