package com.lorriria.gss.sicpaconnectproduct.model;

/**
 * The server's answer to the version check: status is a VersionCheckEnum value (MANDATORY, OPTIONAL, LATEST).
 */
public class VersionCheckingResponse {

    private String status;
    private String title;
    private String message;
    private String storeUrl;
    private String promotionId;

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getPromotionId() {
        return promotionId;
    }
}
