/*
 * Wrapper for a reply whose JSON holds a validationResponse object. fromJson parses it with a
 * fresh default Gson and leaves the field null when that key is absent.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;

public class FieldValidation {
    private ValidationResponse validationResponse;

    public ValidationResponse getValidationResponse() {
        return validationResponse;
    }

    public void setValidationResponse(ValidationResponse validationResponse) {
        this.validationResponse = validationResponse;
    }

    public static FieldValidation fromJson(String json) {
        return new Gson().fromJson(json, FieldValidation.class);
    }
}
