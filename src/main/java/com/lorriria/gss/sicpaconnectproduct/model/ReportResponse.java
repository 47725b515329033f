package com.lorriria.gss.sicpaconnectproduct.model;

import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import java.util.List;

/**
 * The report schema the server sends: its name and the sections the form is built from.
 */
public class ReportResponse {

    private String fullyQualifiedName;
    private List<Section> sections;

    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    public List<Section> getSections() {
        return sections;
    }

    public static ReportResponse fromJson(String json) {
        return Util.getGson().fromJson(json, ReportResponse.class);
    }
}
