/*
 * Models a report request that Realm can store, Gson can turn into JSON through toJson, and
 * Android can pass inside a Parcel. The parcel path carries the sections and the four strings but
 * not extensions, and it depends on writeToParcel and the Parcel constructor using the same field
 * order.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;

public class ReportingRequest extends RealmObject implements Parcelable {

    @Nonnull
    private String context;
    private String localeId;
    private String verificationId;
    @Nonnull
    private String schemaFullyQualifiedName;
    public RealmList<ReportSection> sections;

    @Ignore
    public HashMap<String, String> extensions;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public ReportingRequest() {
    }

    public String getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(String verificationId) {
        this.verificationId = verificationId;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    @Nonnull
    public String getContext() {
        return context;
    }

    public void setContext(@Nonnull String context) {
        this.context = context;
    }

    @Nonnull
    public String getSchemaFullyQualifiedName() {
        return schemaFullyQualifiedName;
    }

    public void setSchemaFullyQualifiedName(@Nonnull String schemaFullyQualifiedName) {
        this.schemaFullyQualifiedName = schemaFullyQualifiedName;
    }

    public RealmList<ReportSection> getSections() {
        return sections;
    }

    public void setSections(RealmList<ReportSection> sections) {
        this.sections = sections;
    }

    public HashMap<String, String> getExtensions() {
        return extensions;
    }

    public void setExtensions(HashMap<String, String> extensions) {
        this.extensions = extensions;
    }

    @Override
    public int describeContents() {
    return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sections go first and the Parcel constructor reads them first too; reordering either
        // side alone would shift every later string into the wrong field.
        dest.writeTypedList(this.sections);
        dest.writeString(this.verificationId);
        dest.writeString(this.localeId);
        dest.writeString(this.context);
        dest.writeString(this.schemaFullyQualifiedName);
    }

    protected ReportingRequest(Parcel in) {
        // Starts from an empty list so sections is never null after unparcelling: a null list
        // written by writeTypedList comes back null from createTypedArrayList, the check below
        // then adds nothing, and an empty list remains.
        this.sections = new RealmList<>();
        ArrayList<ReportSection> tempSections = in.createTypedArrayList(ReportSection.CREATOR);
        if(tempSections!=null && tempSections.size()>0){
            this.sections.addAll(tempSections);
        }
        // The four strings follow in writeToParcel's order; any of them that was written as null
        // is read back as null.
        this.verificationId = in.readString();
        this.localeId = in.readString();
        this.context = in.readString();
        this.schemaFullyQualifiedName = in.readString();
    }

    public static final Parcelable.Creator<ReportingRequest> CREATOR = new Parcelable.Creator<ReportingRequest>() {
        @Override
        public ReportingRequest createFromParcel(Parcel source) {
            return new ReportingRequest(source);
        }

        @Override
        public ReportingRequest[] newArray(int size) {
            return new ReportingRequest[size];
        }
    };
}
