/*
 * Wraps one ReportingRequest so that toString yields the request nested under a reportingRequest
 * key, the name Gson takes from the field.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;

public class ReportingRequestSubmission {

    private ReportingRequest reportingRequest;

    public ReportingRequest getReportingRequest() {
        return reportingRequest;
    }

    public void setReportingRequest(ReportingRequest reportingRequest) {
        this.reportingRequest = reportingRequest;
    }

    @Override
    public String toString() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

}
