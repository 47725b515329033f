/*
 * Lists three field kinds, each paired with the lowercase type name that getType returns; for
 * example, IMAGE returns "image".
 */
package com.lorriria.gss.sicpaconnectproduct.model;

public enum ProductFieldType {
    TEXT("string"),
    INTEGER("integer"),
    IMAGE("image");
    private String type;

    ProductFieldType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
