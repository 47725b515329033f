/*
 * Gson model of a supported iPhone, holding its brand and model as read from JSON.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * A supported iPhone.
 */
public class Ios {

    private String brand;
    private String model;

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }
}
