/*
 * Mutable holder for a GET call's query parameters and URI template values, one value per name, so
 * a repeated name replaces the earlier value; the getters return the live maps.
 */
package com.lorriria.android.tools.communication;

import java.util.HashMap;
import java.util.Map;

public class GetQuery {
    private final Map<String, String> uriVariables = new HashMap<>();
    private final Map<String, String> parameters = new HashMap<>();

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public void addUriVariable(String name, String value) {
        uriVariables.put(name, value);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public Map<String, String> getUriVariablesValues() {
        return uriVariables;
    }
}
