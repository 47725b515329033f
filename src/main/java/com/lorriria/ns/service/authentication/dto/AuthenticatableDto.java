/*
 * Carries the data submitted for authentication: the code text plus the b64PrintingMatrix and
 * b64Fingerprint strings. toString lays the three fields out in a JSON-like form.
 */
package com.lorriria.ns.service.authentication.dto;

public class AuthenticatableDto {
    private String codeText;
    private String b64PrintingMatrix;
    private String b64Fingerprint;

    public String getCodeText() {
        return codeText;
    }

    public void setCodeText(String codeText) {
        this.codeText = codeText;
    }

    public String getB64PrintingMatrix() {
        return b64PrintingMatrix;
    }

    public void setB64PrintingMatrix(String b64PrintingMatrix) {
        this.b64PrintingMatrix = b64PrintingMatrix;
    }

    public String getB64Fingerprint() {
        return b64Fingerprint;
    }

    public void setB64Fingerprint(String b64Fingerprint) {
        this.b64Fingerprint = b64Fingerprint;
    }

    @Override
    public String toString(){
        // The fingerprint and code text are wrapped in quotes, while the printing matrix is
        // inserted without quotes. Null fields print as null.
        return "{" +
                "\"b64Fingerprint\":\""+this.getB64Fingerprint() + "\"," +
                "\"codeText\": \""+ this.getCodeText() + "\"," +
                "\"b64PrintingMatrix\": "+ this.getB64PrintingMatrix() +
                "}";
    }
}
