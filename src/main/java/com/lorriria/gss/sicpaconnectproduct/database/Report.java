/*
 * Holds one report as a Realm object and carries it between screens as a Parcel. writeToParcel
 * writes the three fields, and the protected Parcel constructor, called through CREATOR, reads
 * them back in the same order.
 */
package com.lorriria.gss.sicpaconnectproduct.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorriria.gss.sicpaconnectproduct.model.ReportingRequest;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingResponse;

import io.realm.RealmObject;

/**
 * Realm record of a submitted report: when it was sent, what was sent and the server's answer.
 * Parcelled to the details screen.
 */
public class Report extends RealmObject implements Parcelable {

    private long epochTime;
    private ReportingRequest reportingRequest;
    private ReportingResponse reportingResponse;

    /**
     * Realm needs a public no-argument constructor to build instances when it reads stored
     * records.
     */
    public Report() {
    }

    /**
     * The epochTime given here also becomes the history time of the entry, because
     * UserActivity(Report) copies it.
     */
    public Report(long epochTime, ReportingRequest reportingRequest, ReportingResponse reportingResponse) {
        this.epochTime = epochTime;
        this.reportingRequest = reportingRequest;
        this.reportingResponse = reportingResponse;
    }

    public long getEpochTime() {
        return epochTime;
    }

    public ReportingRequest getReportingRequest() {
        return reportingRequest;
    }

    public ReportingResponse getReportingResponse() {
        return reportingResponse;
    }

    /**
     * Zero, because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is epochTime, reportingRequest, reportingResponse; the Parcel constructor reads the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.epochTime);
        dest.writeParcelable(this.reportingRequest, flags);
        dest.writeParcelable(this.reportingResponse, flags);
    }

    /**
     * Each class loader is the nested type's own, so readParcelable can find that type's CREATOR.
     * A report rebuilt here is a new object made with new, not one read from Realm.
     */
    protected Report(Parcel in) {
        this.epochTime = in.readLong();
        this.reportingRequest = in.readParcelable(ReportingRequest.class.getClassLoader());
        this.reportingResponse = in.readParcelable(ReportingResponse.class.getClassLoader());
    }

    public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel source) {
            return new Report(source);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };
}
