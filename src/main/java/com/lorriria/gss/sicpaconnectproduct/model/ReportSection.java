/*
 * Holds one titled section of a report with an expanded flag, an error flag, a description and a
 * list of ReportField entries. It is stored by Realm and passed as a Parcelable. writeToParcel and
 * the Parcel constructor share one order, with the field list last.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;

public class ReportSection extends RealmObject implements Parcelable {

    private String title;

    private boolean isExpanded;

    private boolean hasError;

    private String description;

    /**
     * Public and also reachable through getFields and setFields; the four-argument constructor
     * leaves it null.
     */
    public RealmList<ReportField> fields;

    public ReportSection() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RealmList<ReportField> getFields() {
        return fields;
    }

    public void setFields(RealmList<ReportField> fields) {
        this.fields = fields;
    }

    /**
     * Sets everything but fields, which stays null until setFields is called.
     */
    public ReportSection(String title, boolean isExpanded, boolean hasError, String description) {
        this.title = title;
        this.isExpanded = isExpanded;
        this.hasError = hasError;
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as bytes 1 or 0. The list goes last as a typed list of ReportField, and a
     * null list is written as length -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeByte(this.isExpanded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasError ? (byte) 1 : (byte) 0);
        dest.writeString(this.description);
        dest.writeTypedList(this.fields);
    }

    protected ReportSection(Parcel in) {
        this.title = in.readString();
        this.isExpanded = in.readByte() != 0;
        this.hasError = in.readByte() != 0;
        this.description = in.readString();
        // Always starts from an empty RealmList, so a list sent as null or empty comes back empty,
        // not null. For example, a section sent with three fields gets all three copied in by
        // addAll.
        this.fields = new RealmList<>();
        ArrayList<ReportField> list = in.createTypedArrayList(ReportField.CREATOR);
        if (list != null && list.size() > 0)
            fields.addAll(list);
    }

    public static final Parcelable.Creator<ReportSection> CREATOR = new Parcelable.Creator<ReportSection>() {
        @Override
        public ReportSection createFromParcel(Parcel source) {
            return new ReportSection(source);
        }

        @Override
        public ReportSection[] newArray(int size) {
            return new ReportSection[size];
        }
    };
}
