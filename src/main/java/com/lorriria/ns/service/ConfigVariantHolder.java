/*
 * Keeps configuration variant values in a string map keyed by the lower-case name of a
 * VariantsKeys constant, so USECASE is stored under "usecase". The typed accessors create the map
 * on first use, while getVariantValues can still return null. Jackson ignores unknown properties
 * when deserializing.
 */
package com.lorriria.ns.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigVariantHolder {

    private Map<String, String> variantValues;

    /**
     * Called before each typed access, so a fresh holder or one given null through
     * setVariantValues does not throw on put or get.
     */
    private void ensureVariantValues() {
        if (variantValues == null) {
            variantValues = new HashMap<>();
        }
    }

    public Map<String, String> getVariantValues() {
        return variantValues;
    }

    public void setVariantValues(Map<String, String> variantValues) {
        this.variantValues = variantValues;
    }

    public void setVariantValue(VariantsKeys variantsKey, String value) {
        ensureVariantValues();
        variantValues.put(variantsKey.getKey(), value);
    }

    public String getVariantValue(VariantsKeys variantsKey) {
        ensureVariantValues();
        return variantValues.get(variantsKey.getKey());
    }

    public enum VariantsKeys {
        USECASE,
        PLATFORM,
        DEVICEMODEL;

        public static final String DEFAULT_USE_CASE_VALUE = "default";

        public String getKey() {
            // The key is derived from the constant name, so renaming a constant changes the stored
            // key.
            return name().toLowerCase();
        }
    }
}
