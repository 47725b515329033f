/*
 * Integer codes for the fingerprint-enabled and decode-enabled modes, numbered 1 and 2.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy;

public class DeviceCapableConst {

    public static final int FINGERPRINT_ENABLED = 1;
    public static final int DECODE_ENABLED = 2;
}
