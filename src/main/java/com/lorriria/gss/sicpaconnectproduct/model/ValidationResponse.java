package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * The server's answer to a field validation: the field's new status and a message.
 */
public class ValidationResponse {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
