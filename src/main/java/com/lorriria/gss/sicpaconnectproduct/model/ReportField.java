/*
 * Holds one label, value and type triple for a report. It is stored by Realm as an element of
 * ReportSection.fields and passed as a Parcelable.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class ReportField extends RealmObject implements Parcelable {

    private String label;
    private String value;
    private String type;

    /**
     * Realm needs this public no-argument constructor; the three-argument one fills all strings at
     * once.
     */
    public ReportField() {
    }

    /**
     * Reads label, value and type in the order writeToParcel writes them; swapping either side
     * mixes up the strings.
     */
    protected ReportField(Parcel in) {
        label = in.readString();
        value = in.readString();
        type = in.readString();
    }

    public static final Creator<ReportField> CREATOR = new Creator<ReportField>() {
        @Override
        public ReportField createFromParcel(Parcel in) {
            return new ReportField(in);
        }

        @Override
        public ReportField[] newArray(int size) {
            return new ReportField[size];
        }
    };

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Any argument may be null, since Parcel writes and reads null strings.
     */
    public ReportField(String label, String value, String type) {
        this.label = label;
        this.value = value;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
