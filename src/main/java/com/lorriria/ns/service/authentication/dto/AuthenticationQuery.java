/*
 * Authentication request that adds the authenticatable data and a configuration variant map to the
 * project name and metrics held by MetricsRecordingQuery. Jackson ignores unknown properties
 * during deserialization. The no-arg constructor leaves both own fields null until setters fill
 * them.
 */
package com.lorriria.ns.service.authentication.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.service.metrics.dto.MetricsRecordingQuery;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationQuery extends MetricsRecordingQuery {

    private AuthenticatableDto authenticatableDto;
    private Map<String,String> configVariant;

    public AuthenticationQuery() {
        super();
        // Explicitly null, the same as the field default, so callers must handle an absent variant
        // map.
        this.configVariant = null;
    }

    public AuthenticationQuery(AuthenticatableDto authenticatableDto,
                               String projectName,
                               Map<String, String> configVariant,
                               Map<String, String> metrics) {
        // The project name and metrics are stored by the parent class, not in this one.
        super(projectName, metrics);
        this.authenticatableDto = authenticatableDto;
        this.configVariant = configVariant;
    }

    public AuthenticatableDto getAuthenticatableDto() {
        return authenticatableDto;
    }

    public void setAuthenticatableDto(AuthenticatableDto authenticatableDto) {
        this.authenticatableDto = authenticatableDto;
    }


    public Map<String, String> getConfigVariant() {
        return configVariant;
    }

    public void setConfigVariant(Map<String, String> configVariant) {
        this.configVariant = configVariant;
    }

    @Override
    public String toString(){
        // authenticatableDto goes through String.valueOf, so a null DTO prints as "null".
        // configVariant is left out of this text, while imageData comes from the parent class.
        return "{" +
                "\"authenticatableDto\":"+ String.valueOf(this.authenticatableDto) +"," +
                "\"projectName\": "+ this.getProjectName() +"," +
                "\"metrics\": "+ this.getMetrics() +"," +
                "\"imageData\": "+ this.getImageData() +
                "}";
    }

}
