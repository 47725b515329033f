package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * The scanning SDK's project of a product type.
 */
public class ProjectConfig {

    private String name;

    public String getName() {
        return name;
    }
}
