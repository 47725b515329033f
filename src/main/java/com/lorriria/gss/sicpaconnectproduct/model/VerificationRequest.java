package com.lorriria.gss.sicpaconnectproduct.model;

import java.util.Map;

/**
 * The body of a product verification: the scanned or typed code with what the scanner measured,
 * the optional product barcode and the user's colour-shift answer.
 */
public class VerificationRequest {

    private String manualEntry;
    private String location;
    private String code;
    private String b64Fingerprint;
    private String b64PrintingMatrix;
    private String projectName;
    private Map<String, String> metrics;
    private String localeId;
    private String b64ZippedAnalysisImage;
    private String scannerType;
    private String hrc;
    private String antiDiyStatus;
    private int supportedPhone;
    private String codeSet;
    private boolean diyEnabled;
    private String barcode;
    private String[] colorShift;

    public VerificationRequest(String manualEntry, String location, String code, String b64Fingerprint,
                               String b64PrintingMatrix, String projectName, Map<String, String> metrics,
                               String localeId, String b64ZippedAnalysisImage, String scannerType, String hrc,
                               String antiDiyStatus, int supportedPhone, String codeSet, boolean diyEnabled) {
        this.manualEntry = manualEntry;
        this.location = location;
        this.code = code;
        this.b64Fingerprint = b64Fingerprint;
        this.b64PrintingMatrix = b64PrintingMatrix;
        this.projectName = projectName;
        this.metrics = metrics;
        this.localeId = localeId;
        this.b64ZippedAnalysisImage = b64ZippedAnalysisImage;
        this.scannerType = scannerType;
        this.hrc = hrc;
        this.antiDiyStatus = antiDiyStatus;
        this.supportedPhone = supportedPhone;
        this.codeSet = codeSet;
        this.diyEnabled = diyEnabled;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setColorShift(String[] colorShift) {
        this.colorShift = colorShift;
    }
}
