/*
 * Holds the result of a report, an incident number, a message and an UpdatedValue, as a Realm
 * object that can also travel in an Android Parcel. writeToParcel and the Parcel constructor
 * handle the three fields in the same order, and the nested UpdatedValue is written and rebuilt
 * through its own Parcelable methods.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class ReportingResponse extends RealmObject implements Parcelable {

    private String incidentNumber;
    private String message;
    private UpdatedValue updatedValue;

    public ReportingResponse() {
    }

    public String getIncidentNumber() {
        return incidentNumber;
    }

    public void setIncidentNumber(String incidentNumber) {
        this.incidentNumber = incidentNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UpdatedValue getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(UpdatedValue updatedValue) {
        this.updatedValue = updatedValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.incidentNumber);
        dest.writeString(this.message);
        // writeParcelable records the class name before the data, so a null updatedValue is
        // written as a null marker and read back as null.
        dest.writeParcelable(this.updatedValue, flags);
    }

    protected ReportingResponse(Parcel in) {
        this.incidentNumber = in.readString();
        this.message = in.readString();
        // Passes UpdatedValue's class loader so the class name stored by writeParcelable can be
        // resolved when reading.
        this.updatedValue = in.readParcelable(UpdatedValue.class.getClassLoader());
    }

    public static final Parcelable.Creator<ReportingResponse> CREATOR = new Parcelable.Creator<ReportingResponse>() {
        @Override
        public ReportingResponse createFromParcel(Parcel source) {
            return new ReportingResponse(source);
        }

        @Override
        public ReportingResponse[] newArray(int size) {
            return new ReportingResponse[size];
        }
    };
}
