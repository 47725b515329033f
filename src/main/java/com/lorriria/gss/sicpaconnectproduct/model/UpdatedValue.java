/*
 * Carries the display state returned with a report, status texts, an icon, a score and a gauge
 * percentage, as a Realm object nested inside ReportingResponse and sent with it in Parcels. Its
 * seven fields are written and read in one fixed order: three strings, one int, two strings, one
 * int.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class UpdatedValue extends RealmObject implements Parcelable {

    private String statusIcon;
    private String status;
    private String iconType;
    private int finalScore;
    private String statusTxt;
    private String statusAuthTxt;
    /**
     * Stored as a plain int; nothing in this class limits it to the range 0 to 100.
     */
    private int gaugePercentage;

    public UpdatedValue() {
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public int getFinalScore() {
        return finalScore;
    }

    public void setFinalScore(int finalScore) {
        this.finalScore = finalScore;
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

    public int getGaugePercentage() {
        return gaugePercentage;
    }

    public void setGaugePercentage(int gaugePercentage) {
        this.gaugePercentage = gaugePercentage;
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor field for field: Parcel values carry no names, so
        // swapping finalScore and statusTxt on one side only would read each value into the wrong
        // field.
        dest.writeString(this.statusIcon);
        dest.writeString(this.status);
        dest.writeString(this.iconType);
        dest.writeInt(this.finalScore);
        dest.writeString(this.statusTxt);
        dest.writeString(this.statusAuthTxt);
        dest.writeInt(this.gaugePercentage);
    }

    /**
     * Reached through CREATOR, which ReportingResponse's readParcelable looks up once it has read
     * the stored class name.
     */
    protected UpdatedValue(Parcel in) {
        this.statusIcon = in.readString();
        this.status = in.readString();
        this.iconType = in.readString();
        this.finalScore = in.readInt();
        this.statusTxt = in.readString();
        this.statusAuthTxt = in.readString();
        this.gaugePercentage = in.readInt();
    }

    public static final Parcelable.Creator<UpdatedValue> CREATOR = new Parcelable.Creator<UpdatedValue>() {
        @Override
        public UpdatedValue createFromParcel(Parcel source) {
            return new UpdatedValue(source);
        }

        @Override
        public UpdatedValue[] newArray(int size) {
            return new UpdatedValue[size];
        }
    };
}
