/*
 * Immutable description of a failed online call handed to the listener: the failure category, the
 * HTTP status (or -1 when requests have none) and text meant for debugging.
 */
package com.lorriria.android.tools.communication;

public class OnlineServiceError {

    public enum ErrorKind {
        COMMUNICATION_ERROR,
        CLIENT_ERROR,
        SERVER_ERROR,
        UNDEFINED_ERROR
    }

    private final ErrorKind kind;
    private final int statusCode;
    private final String debugInformation;

    public OnlineServiceError(ErrorKind kind, int statusCode, String debugInformation) {
        this.kind = kind;
        this.statusCode = statusCode;
        this.debugInformation = debugInformation;
    }

    public String getDebugInformation() {

        return debugInformation;
    }

    public ErrorKind getKind() {
        return kind;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
