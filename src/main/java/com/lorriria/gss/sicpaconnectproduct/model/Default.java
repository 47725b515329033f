package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * A dropdown option of the default list: the label shown and the value sent. The options of the other report
 * contexts have the same shape.
 */
public class Default {

    /**
     * There are no setters, and Fake and Genuine add no fields of their own.
     */
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
