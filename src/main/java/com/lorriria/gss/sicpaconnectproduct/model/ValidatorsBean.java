package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * One rule of a report field: REQUIRED with value "true" or "false", or REGEX with a pattern the whole input must
 * match, and the message shown when the rule fails.
 */
public class ValidatorsBean {

    private String type;
    private String value;
    private String message;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
