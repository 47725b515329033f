/*
 * Parses JSON whose top level holds a reportingResponse object into this wrapper;
 * getReportingResponse then returns the parsed ReportingResponse, or null when that key is absent.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;

public class ReportingSuccessResponse {

    private ReportingResponse reportingResponse;

    public ReportingResponse getReportingResponse() {
        return reportingResponse;
    }

    public void setReportingResponse(ReportingResponse reportingResponse) {
        this.reportingResponse = reportingResponse;
    }

    public static ReportingSuccessResponse fromJson(String json) {
        final Gson gson = new Gson();
        return gson.fromJson(json, ReportingSuccessResponse.class);
    }

}
