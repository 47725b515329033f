package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A free configuration block: every key is kept with its value as a string.
 */
public class AnyConfigAsStringMap {

    private final Map<String, String> values = new LinkedHashMap<>();

    @JsonAnySetter
    public void setValue(String key, Object value) {
        // A null value is stored as "null" and a nested value as its string form. A repeated key
        // overwrites but keeps its first position.
        values.put(key, String.valueOf(value));
    }

    @JsonAnyGetter
    public Map<String, String> getValues() {
        return values;
    }
}
