/*
 * Wraps a single ProductVerification under productVerificationResult so the whole result can be
 * stored by Realm and turned to and from JSON. Both directions use the Gson from Util.getGson(),
 * so a string made by toJson parses back through fromJson with the same settings.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

import com.google.gson.Gson;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import io.realm.RealmObject;

public class ProductVerificationObject extends RealmObject {

    public ProductVerification productVerificationResult;

    public ProductVerificationObject() {}

    public ProductVerification getProductVerificationResult() {
        return productVerificationResult;
    }

    public void setProductVerificationResult(ProductVerification productVerificationResult) {
        this.productVerificationResult = productVerificationResult;
    }

    public static ProductVerificationObject fromJson(String jsonString){
        Gson gson = Util.getGson();
        return gson.fromJson(jsonString, ProductVerificationObject.class);
    }

    public String toJson(){
        Gson gson = Util.getGson();
        return gson.toJson(this);
    }
}
