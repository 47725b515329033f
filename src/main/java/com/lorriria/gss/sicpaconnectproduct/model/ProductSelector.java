/*
 * Wraps a list of selector fields parsed from JSON with a default Gson. A missing fields key
 * leaves the list null, and a null string gives null.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ProductSelector {
    private ArrayList<SelectorField> fields;

    public ArrayList<SelectorField> getFields() {
        return fields;
    }

    public void setFields(ArrayList<SelectorField> fields) {
        this.fields = fields;
    }

    public static ProductSelector fromJson(String jsonString){
        Gson gson = new Gson();
        return gson.fromJson(jsonString, ProductSelector.class);
    }
}
