/*
 * Request asking whether a code text is known. It adds the code text and a configuration variant
 * map to the project name and metrics held by MetricsRecordingQuery. Unknown JSON properties are
 * ignored, and the no-arg constructor leaves both own fields null.
 */
package com.lorriria.ns.service.code.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.service.metrics.dto.MetricsRecordingQuery;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CodeCheckQuery extends MetricsRecordingQuery {

    private String codeText;

    private Map<String, String> configVariant;

    public CodeCheckQuery() {
        // super() runs implicitly here, so the parent fields keep their defaults.
        this.configVariant = null;
    }

    public CodeCheckQuery(String codeText, String projectName, Map<String, String> configVariant,
                          Map<String, String> metrics) {
        // The project name and metrics are stored by the parent class.
        super(projectName, metrics);
        this.codeText = codeText;
        this.configVariant = configVariant;
    }

    public String getCodeText() {
        return codeText;
    }

    public void setCodeText(String codeText) {
        this.codeText = codeText;
    }

    public Map<String, String> getConfigVariant() {
        return configVariant;
    }

    public void setConfigVariant(Map<String, String> configVariant) {
        this.configVariant = configVariant;
    }

    @Override
    public String toString() {
        // The code text is inserted without quotes and configVariant is left out; b64Image comes
        // from the parent class.
        return "{" + "\"codeText\":" + this.codeText + "," +
                "\"projectName\": " + this.getProjectName() + "," +
                "\"metrics\": " + this.getMetrics() + "," +
                "\"b64Image\": " + this.getB64Image() + "}";
    }

}
