/*
 * Stamp authentication settings bound from JSON, adding the modules to check to the base
 * authentication config.
 */
package com.lorriria.ns.validating.stamp.serialization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorriria.ns.authentication.AuthenticatorConfiguration;
import com.lorriria.ns.model.AuthenticationConfig;

@JsonIgnoreProperties(ignoreUnknown = true)
class StampAuthenticationConfig extends AuthenticationConfig {

    private final AuthenticatorConfiguration.ModulesToCheck modulesToCheck;

    /**
     * Jackson builds instances through this constructor. genuineMinScore is stored through the
     * base class's setMinScore. If that property is absent, the int arrives as 0, and a missing
     * modulesToCheck stays null.
     */
    StampAuthenticationConfig(@JsonProperty("genuineMinScore") int minScoreGenuine,
                              @JsonProperty("modulesToCheck") AuthenticatorConfiguration.ModulesToCheck modulesToCheck) {
        setMinScore(minScoreGenuine);
        this.modulesToCheck = modulesToCheck;
    }

    public AuthenticatorConfiguration.ModulesToCheck getModulesToCheck() {
        return modulesToCheck;
    }
}
