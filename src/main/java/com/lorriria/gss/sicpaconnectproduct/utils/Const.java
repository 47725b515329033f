/*
 * Shared constants: the JSON media type for HTTP bodies, scan verdict and status strings,
 * preference keys, report schema names, promotion keys and the largest size of a report image.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import okhttp3.MediaType;

public class Const {

    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final String GENUINE = "GENUINE";
    public static final String FAKE = "FAKE";
    public static final String SUSPICIOUS = "SUSPICIOUS";
    public static final String VALID = "VALID";
    public static final String WHISTLEBLOWING = "WHISTLEBLOWING";
    public static final String INVALID = "INVALID";
    public static final String UNKNOWN = "UNKNOWN";
    public static final String VERSION_CODE = "VERSION_CODE";
    public static final String FLASH_ICON_PREFERENCE = "flash_icon_preference";
    /**
     * Report image limits are width 480 and height 640, a 3:4 portrait ratio.
     */
    public static final int REPORT_IMAGE_MAX_WIDTH = 480;
    public static final int REPORT_IMAGE_MAX_HEIGHT = 640;
    public static final String IP_ADDRESS = "IP_ADDRESS";
    public static final String SCHEMA_REPORT = "sconnect.v4.report";
    public static final String SCHEMA_PRODUCT_SELECTION = "sconnect.v2.productSelector";
    public static final String SCHEMA_PRODUCT_ID = "sconnect.v2.scproductproductFieldproductId";
    public static final String PROMOTION = "promotion";
    public static final String PROMOTION_ID = "promotion_id";
}
