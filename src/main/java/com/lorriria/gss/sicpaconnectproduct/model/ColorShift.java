/*
 * Carries a verification id, a status string and a color-shift flag, and can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorShift implements Parcelable {

    private String verificationId;
    private String status;
    private boolean colorShift;

    public String getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(String verificationId) {
        this.verificationId = verificationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isColorShift() {
        return colorShift;
    }

    public void setColorShift(boolean colorShift) {
        this.colorShift = colorShift;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.verificationId);
        dest.writeString(this.status);
        // The boolean goes into the Parcel as one byte, 1 for true and 0 for false.
        dest.writeByte(this.colorShift ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads id, status and flag in the order writeToParcel wrote them, and treats any non-zero
     * byte as true. Reordering either side would put values into the wrong fields.
     */
    protected ColorShift(Parcel in) {
        this.verificationId = in.readString();
        this.status = in.readString();
        this.colorShift = in.readByte() != 0;
    }

    /**
     * Android finds this static CREATOR field to rebuild instances from a Parcel and to allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<ColorShift> CREATOR = new Parcelable.Creator<ColorShift>() {
        @Override
        public ColorShift createFromParcel(Parcel source) {
            return new ColorShift(source);
        }

        @Override
        public ColorShift[] newArray(int size) {
            return new ColorShift[size];
        }
    };
}
