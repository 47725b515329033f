/*
 * Converts the device's fingerprint capability into an integer status. A known device gets 1 when
 * fingerprinting is enabled and 0 otherwise, an unknown device gets -1, and
 * getSupportedPhoneStatus never returns -2 (ERROR).
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.content.Context;

import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceSDK;

public enum SupportedPhoneEnum {
    CAPABLE_KNOWN(1),
    INCAPABLE(0),
    UNKNOWN(-1),
    ERROR(-2);

    private int value;

    SupportedPhoneEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static int getSupportedPhoneStatus(Context context) {
        if (SharedPreferenceSDK.isKnownDevice(context)) {
            return SharedPreferenceSDK.isEnableFP(context) ? CAPABLE_KNOWN.getValue() : INCAPABLE.getValue();
        }
        return UNKNOWN.getValue();
    }
}
