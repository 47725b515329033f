package com.lorriria.gss.sicpaconnectproduct.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a test-keys build, or a su binary in one of the usual places.
 */
public class RootUtil {

    private static final String[] suPaths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
            "/su/bin/su"};

    public static boolean isDeviceRooted() {
        // Build.TAGS can be null. A build signed with test keys counts as rooted without checking
        // any file.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : suPaths) {
            // The first path that exists is enough, and the rest are not checked.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
