package com.lorriria.ns.service.authentication.dto;

/**
 * Outcome of the server's comparison of a fingerprint.
 */
public enum AuthenticationStatus {
    /**
     * Parsed from the server by constant name, so renaming a constant breaks replies that use it.
     */
    GENUINE, FAKE, NO_FP, UNKNOWN
}
