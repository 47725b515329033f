/*
 * Sets up decode-only scanning: fingerprinting is cancelled and stored as off, known devices get
 * the SDK's decode-only customization, the device flags are stored, and scanning starts at once
 * with no dialog. The logs then print the live capabilities next to the stored preferences, so the
 * two can be compared.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy;

import android.content.Context;
import android.util.Log;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceSDK;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;

import javax.annotation.Nonnull;

public class DecodeStrategy extends ScanProviderStrategy {
    private final DeviceCapabilities mDeviceCapabilities;
    private static final String TAG = "DecodeStrategy";
    private final ScannerInitializeListener scannerInitializeListener;
    private final Context context;


    public DecodeStrategy(Context context, @Nonnull DeviceCapabilities deviceCapabilities, ScannerInitializeListener scannerInitializeListener) {
        super(deviceCapabilities);
        this.context = context;
        this.mDeviceCapabilities = deviceCapabilities;
        this.scannerInitializeListener = scannerInitializeListener;
    }

    /**
     * These four overrides return the same values the base class computes from the same
     * DeviceCapabilities object.
     */
    @Override
    public DeviceCapabilities getDeviceCapabilities() {
        return mDeviceCapabilities;
    }

    @Override
    public boolean isKnownDevice() {
        return mDeviceCapabilities.isAKnownDevice();
    }

    @Override
    public boolean isFingerPrintEnabled() {
        return mDeviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.FINGERPRINT);
    }

    @Override
    public boolean isDecodeEnabled() {
        return mDeviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.DECODING);
    }

    @Override
    public void executeStrategy() {
        if (!context.getResources().getBoolean(R.bool.process_raw_image)) {
            InternalCustomization.setRawImagePreference(InternalCustomization.RawImagePreference.NEVER_RAW);
        }
        // Unknown devices keep whatever customization was set before; only known ones are limited
        // to decoding.
        if (mDeviceCapabilities.isAKnownDevice()) {
            InternalCustomization.setSMICCustomization(InternalCustomization.SmicCustomization.DECODE_ONLY);
        }
        // Turns off any forced fingerprinting, including one set earlier on this same
        // DeviceCapabilities object.
        updateFingerPrint(false);
        SharedPreferenceSDK.setEnableFP(context, false);
        SharedPreferenceSDK.setIsKnownDevice(context, mDeviceCapabilities.isAKnownDevice());
        SharedPreferenceSDK.setDIY(context, isDIYEnabled());
        // Preferences are written before this call, so preference reads made from onStart see this
        // run's values.
        scannerInitializeListener.onStart();
        Log.d(TAG, "Check Device Capabilities: Is Known: " + mDeviceCapabilities.isAKnownDevice() +
                " Is FP Supported: " + mDeviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.FINGERPRINT));
        Log.d(TAG, "Check SharedPreferenceSDK Is Known: " + SharedPreferenceSDK.isKnownDevice(context) +
                " Is FP Supported: " + SharedPreferenceSDK.isEnableFP(context));

    }


}
