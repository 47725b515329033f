/*
 * Reports which runtime permissions the scanner needs but lacks. The single enum instance builds
 * the required set once: the camera permission, plus external storage write access when a scan
 * logger is configured at that moment. getMissingButRequiredDangerousPermissions queries each
 * permission. checkAllDangerousPermissionsAreGranted turns a non-empty result into
 * NSScannerMissingPermissionsException, and areAllDangerousPermissionsGranted turns that exception
 * back into a boolean.
 */
package com.lorriria.ns.android.internal.scanning.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lorriria.ns.android.api.scanning.exceptions.NSScannerMissingPermissionsException;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks if the SDK has all the permissions required
 */
public enum NSScannerDangerousPermissionsChecker {
    INSTANCE;

    private final Set<String> requiredNSPermissions = new HashSet<>();

    /**
     * Runs once, when the enum is first used, so hasScanLogger() is evaluated a single time and
     * later calls all see the same required set.
     */
    NSScannerDangerousPermissionsChecker() {
        requiredNSPermissions.add(Manifest.permission.CAMERA);
        if (InternalCustomization.hasScanLogger()) {
            requiredNSPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public boolean areAllDangerousPermissionsGranted(Context context) {
        boolean result;
        try {
            checkAllDangerousPermissionsAreGranted(context);
            result = true;
        } catch (NSScannerMissingPermissionsException e) {
            result = false;
        }
        return result;
    }

    public void checkAllDangerousPermissionsAreGranted(Context context) throws NSScannerMissingPermissionsException {
        Set<String> missing = getMissingButRequiredDangerousPermissions(context);
        if (!missing.isEmpty()) {
            throw new NSScannerMissingPermissionsException(missing);
        }
    }

    /**
     * Returns a new set on each call; an empty set means every required permission is granted.
     */
    public Set<String> getMissingButRequiredDangerousPermissions(Context context) {
        Set<String> missing = new HashSet<>();
        for (String required : requiredNSPermissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, required);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                missing.add(required);
            }
        }
        return missing;
    }

}
