/*
 * Describes one promotion: an id, three flags and a list of image strings. It is moved between
 * components as a Parcelable and converted to and from JSON. Unlike most models here, it is not a
 * Realm object.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import java.util.ArrayList;

public class Promotion implements Parcelable {

    /**
     * Serializes with the Gson from Util.getGson(), while fromJson parses with a default Gson.
     */
    public String toJson() {
        Gson gson = Util.getGson();
        return  gson.toJson(this);
    }

    /**
     * A key must match the field name to be read, so the availability flag comes from an
     * isPromotionAvailable key. Null input gives null.
     */
    public static Promotion fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Promotion.class);
    }

    private String promotionId;

    private boolean showOnce;

    private boolean swipeToEnd;

    private boolean isPromotionAvailable;

    private ArrayList<String> images;

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public boolean isShowOnce() {
        return showOnce;
    }

    public void setShowOnce(boolean showOnce) {
        this.showOnce = showOnce;
    }

    public boolean isSwipeToEnd() {
        return swipeToEnd;
    }

    public void setSwipeToEnd(boolean swipeToEnd) {
        this.swipeToEnd = swipeToEnd;
    }

    public boolean isPromotionAvailable() {
        return isPromotionAvailable;
    }

    public void setPromotionAvailable(boolean promotionAvailable) {
        isPromotionAvailable = promotionAvailable;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id, then three flags as one byte each (1 for true, 0 for false), then the image
     * list. The constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.promotionId);
        dest.writeByte(this.showOnce ? (byte) 1 : (byte) 0);
        dest.writeByte(this.swipeToEnd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPromotionAvailable ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.images);
    }

    protected Promotion(Parcel in) {
        this.promotionId = in.readString();
        this.showOnce = in.readByte() != 0;
        this.swipeToEnd = in.readByte() != 0;
        this.isPromotionAvailable = in.readByte() != 0;
        // createStringArrayList gives null when the list was written as null, so images may be
        // null after a round trip; an empty list stays empty.
        this.images = in.createStringArrayList();
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel source) {
            return new Promotion(source);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
