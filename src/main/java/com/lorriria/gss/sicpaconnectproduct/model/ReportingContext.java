/*
 * Lists the report contexts, each bound to a fixed dotted key string; getValue returns that key,
 * which differs from the constant's name(), e.g. CONTEXT_GENUINE gives sc.report.genuine.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

public enum ReportingContext {
    CONTEXT_DEFAULT("sc.report.default"),
    CONTEXT_GENUINE("sc.report.genuine"),
    CONTEXT_FAKE("sc.report.fake"),
    CONTEXT_WHISTLE_BLOWING("sc.report.whistleblowing"),
    CONTEXT_NONCONFORMITY_DETECTED("sc.report.suspiciousDetected"),
    CONTEXT_NONCONFORMITY_REPORTED("sc.report.suspiciousReported");

    private String value;

    ReportingContext(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
