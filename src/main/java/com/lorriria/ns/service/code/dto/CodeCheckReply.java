/*
 * Reply carrying a single flag that tells whether the checked code is known. The no-arg
 * constructor leaves it false, and unknown JSON properties are ignored.
 */
package com.lorriria.ns.service.code.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CodeCheckReply {

    private boolean codeKnown;

    public CodeCheckReply() {
    }

    public CodeCheckReply(boolean codeKnown) {
        this.codeKnown = codeKnown;
    }

    public boolean isCodeKnown() {
        return codeKnown;
    }

    public void setCodeKnown(boolean codeKnown) {
        this.codeKnown = codeKnown;
    }
}
