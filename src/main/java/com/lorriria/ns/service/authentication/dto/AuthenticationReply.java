/*
 * Reply mapped by Jackson, carrying a numeric code and a fingerprint status, with unknown JSON
 * properties skipped. The no-argument constructor and the setters let Jackson fill it; the
 * two-argument constructor builds it directly.
 */
package com.lorriria.ns.service.authentication.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationReply {

    private int code;
    private AuthenticationStatus status;

    public AuthenticationReply() {
    }

    public AuthenticationReply(int code, AuthenticationStatus status) {
        this.code = code;
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public AuthenticationStatus getStatus() {
        return status;
    }

    public void setStatus(AuthenticationStatus status) {
        this.status = status;
    }
}
