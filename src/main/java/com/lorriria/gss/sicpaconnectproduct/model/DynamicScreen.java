/*
 * Describes a screen by its position and title. It can be built from those two values, from JSON
 * with a fresh Gson, or from a Parcel when passed between Android components. The title has only a
 * getter, so after construction only the position can change.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class DynamicScreen implements Parcelable {

    private int position;
    private String screenTitle;

    public String getScreenTitle() {
        return screenTitle;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static DynamicScreen fromJson(String json) {
        return new Gson().fromJson(json, DynamicScreen.class);
    }

    public DynamicScreen(int position, String screenTitle) {
        this.position = position;
        this.screenTitle = screenTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeString(this.screenTitle);
    }

    /**
     * Reads position and then title, the order writeToParcel writes them. Parcel values carry no
     * keys, so the two methods must stay in step.
     */
    protected DynamicScreen(Parcel in) {
        this.position = in.readInt();
        this.screenTitle = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild DynamicScreen objects from a Parcel
     * and to allocate arrays.
     */
    public static final Parcelable.Creator<DynamicScreen> CREATOR = new Parcelable.Creator<DynamicScreen>() {
        @Override
        public DynamicScreen createFromParcel(Parcel source) {
            return new DynamicScreen(source);
        }

        @Override
        public DynamicScreen[] newArray(int size) {
            return new DynamicScreen[size];
        }
    };
}
