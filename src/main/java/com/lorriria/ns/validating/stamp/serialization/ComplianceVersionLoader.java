/*
 * Reads the minimum core compliance version from the mvn.properties classpath resource and wraps
 * it in a CoreComplianceVersion. It falls back to DEFAULT_VERSION when the resource is absent or
 * cannot be read.
 */
package com.lorriria.ns.validating.stamp.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ComplianceVersionLoader {

    /**
     * The single shared instance, which holds no state besides its logger.
     */
    INSTANCE;

    private final Logger log = LoggerFactory.getLogger(ComplianceVersionLoader.class.getName());

    final CoreComplianceVersion readMinimumCompliance() {
        InputStream is = getClass().getClassLoader().getResourceAsStream("mvn.properties");
        if (is != null) {
            try {
                Properties compliance = new Properties();
                compliance.load(is);
                // A missing or malformed nsProject.config.minimum.compliance property also yields
                // DEFAULT_VERSION, because parse returns it for null or for any value that is not
                // digits, a dot, then digits.
                int[] complianceVersion = CoreComplianceVersion.parse(compliance.getProperty("nsProject.config.minimum.compliance"));
                is.close();
                return new CoreComplianceVersion(complianceVersion);
            } catch (IOException e) {
                log.error("Failed reading min compliance", e);
                return new CoreComplianceVersion(CoreComplianceVersion.DEFAULT_VERSION);
            }
        } else {
            return new CoreComplianceVersion(CoreComplianceVersion.DEFAULT_VERSION);
        }
    }
}
