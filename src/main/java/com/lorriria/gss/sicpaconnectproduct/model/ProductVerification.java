/*
 * Carries one product verification result: status texts and icon names, scores, display flags, an
 * info button and a list of ProductFields. It is a Realm object, is built from JSON by fromJson
 * and rendered back to JSON by toString. It moves between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor share one fixed order of sixteen values, so a field
 * added to one must go into the other at the same place.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;

public class ProductVerification extends RealmObject
implements Parcelable {

    /**
     * Gson fills these fields by reflection under their own names, so a JSON key must match the
     * field name, e.g. finalScore, to be read.
     */
    public InfoButton infoButton;
    /**
     * May be null after fromJson when the JSON has no productFields key; after a Parcel round trip
     * it is never null.
     */
    public RealmList<ProductFields> productFields;
    public String verificationId;
    public String hrc;
    public String status;
    public String statusIcon;
    public String statusTxt;
    public String statusAuthTxt;
    public String statusDescription;
    public boolean showProductInfo;
    public String iconType;
    public String fingerPrintScore;
    public int finalScore;
    public int gaugePercentage;
    public boolean showReportButton;
    public boolean handIcon;

    /**
     * Realm and Gson both create instances through this public no-argument constructor.
     */
    public ProductVerification() {
    }

    public RealmList<ProductFields> getProductFields() {
        return productFields;
    }

    public void setProductFields(RealmList<ProductFields> productFields) {
        this.productFields = productFields;
    }

    public String getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(String verificationId) {
        this.verificationId = verificationId;
    }

    public String getHrc() {
        return hrc;
    }

    public void setHrc(String hrc) {
        this.hrc = hrc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getStatusTxt() {
        return statusTxt;
    }

    public void setStatusTxt(String statusTxt) {
        this.statusTxt = statusTxt;
    }

    public String getStatusAuthTxt() {
        return statusAuthTxt;
    }

    public void setStatusAuthTxt(String statusAuthTxt) {
        this.statusAuthTxt = statusAuthTxt;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public boolean isShowProductInfo() {
        return showProductInfo;
    }

    public void setShowProductInfo(boolean showProductInfo) {
        this.showProductInfo = showProductInfo;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public String getFingerPrintScore() {
        return fingerPrintScore;
    }

    public void setFingerPrintScore(String fingerPrintScore) {
        this.fingerPrintScore = fingerPrintScore;
    }

    public int getFinalScore() {
        return finalScore;
    }

    public void setFinalScore(int finalScore) {
        this.finalScore = finalScore;
    }

    public int getGaugePercentage() {
        return gaugePercentage;
    }

    public void setGaugePercentage(int gaugePercentage) {
        this.gaugePercentage = gaugePercentage;
    }

    public boolean isShowReportButton() {
        return showReportButton;
    }

    public void setShowReportButton(boolean showReportButton) {
        this.showReportButton = showReportButton;
    }

    public boolean isHandIcon() {
        return handIcon;
    }

    public void setHandIcon(boolean handIcon) {
        this.handIcon = handIcon;
    }

    public InfoButton getInfoButton() {
        return infoButton;
    }

    public void setInfoButton(InfoButton infoButton) {
        this.infoButton = infoButton;
    }

    /**
     * Renders every field as JSON with a default Gson, so printing an instance shows its full
     * content.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);

    }

    /**
     * A null or empty string yields null. Keys absent from the JSON leave their fields at null,
     * false or 0.
     */
    public static ProductVerification fromJson(String jsonString){
        Gson gson = new Gson();
        return gson.fromJson(jsonString, ProductVerification.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as one byte each, 1 for true and 0 for false. The constructor reads any
     * nonzero byte as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.infoButton, flags);
        // A null list is written as a length of -1, which createTypedArrayList turns back into
        // null.
        dest.writeTypedList(this.productFields);
        dest.writeString(this.verificationId);
        dest.writeString(this.hrc);
        dest.writeString(this.status);
        dest.writeString(this.statusIcon);
        dest.writeString(this.statusTxt);
        dest.writeString(this.statusAuthTxt);
        dest.writeString(this.statusDescription);
        dest.writeByte(this.showProductInfo ? (byte) 1 : (byte) 0);
        dest.writeString(this.iconType);
        dest.writeString(this.fingerPrintScore);
        dest.writeInt(this.finalScore);
        dest.writeInt(this.gaugePercentage);
        dest.writeByte(this.showReportButton ? (byte) 1 : (byte) 0);
        dest.writeByte(this.handIcon ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; reading out of order shifts
     * every later value into the wrong field.
     */
    protected ProductVerification(Parcel in) {
        // The InfoButton class loader is passed so the nested Parcelable's own CREATOR can be
        // found.
        this.infoButton = in.readParcelable(InfoButton.class.getClassLoader());
        // A fresh RealmList is always set first, so a list written as null or empty comes back as
        // an empty list rather than null. For example, a sent list of two ProductFields is copied
        // item by item with addAll.
        this.productFields = new RealmList<>();
        ArrayList<ProductFields> list = in.createTypedArrayList(ProductFields.CREATOR);
        if (list != null && list.size() > 0)
             this.productFields.addAll(list);
        this.verificationId = in.readString();
        this.hrc = in.readString();
        this.status = in.readString();
        this.statusIcon = in.readString();
        this.statusTxt = in.readString();
        this.statusAuthTxt = in.readString();
        this.statusDescription = in.readString();
        this.showProductInfo = in.readByte() != 0;
        this.iconType = in.readString();
        this.fingerPrintScore = in.readString();
        this.finalScore = in.readInt();
        this.gaugePercentage = in.readInt();
        this.showReportButton = in.readByte() != 0;
        this.handIcon = in.readByte() != 0;
    }

    /**
     * Android uses this CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ProductVerification> CREATOR = new Parcelable.Creator<ProductVerification>() {
        @Override
        public ProductVerification createFromParcel(Parcel source) {
            return new ProductVerification(source);
        }

        @Override
        public ProductVerification[] newArray(int size) {
            return new ProductVerification[size];
        }
    };
}
