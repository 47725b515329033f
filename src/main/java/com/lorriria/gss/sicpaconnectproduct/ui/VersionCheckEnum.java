/*
 * Three version check outcomes, each carrying its own name as the string returned by getValue.
 */
package com.lorriria.gss.sicpaconnectproduct.ui;

public enum VersionCheckEnum {

    MANDATORY("MANDATORY"),
    OPTIONAL("OPTIONAL"),
    LATEST("LATEST");
    private String value;

    VersionCheckEnum(String mValue) {
        this.value = mValue;
    }

    public String getValue() {
        return value;
    }

}
