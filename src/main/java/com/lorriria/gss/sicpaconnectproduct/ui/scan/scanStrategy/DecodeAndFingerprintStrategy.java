/*
 * Sets up scanning for a device that may use fingerprinting on top of decoding, writing the
 * device's known, DIY and fingerprint flags to SharedPreferenceSDK and then telling the
 * ScannerInitializeListener when scanning may start. Known devices with the fingerprint capability
 * start at once. Known devices without it get a compatibility dialog whose buttons either start
 * scanning or report the cancel. Unknown devices have fingerprinting forced on and start at once.
 * isExecuteDialog tells callers whether the dialog path was taken.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.utils.DialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceSDK;
import com.lorriria.gssd.ssavp.image.thread.UIThreadUtils;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;

import javax.annotation.Nonnull;

public class DecodeAndFingerprintStrategy extends ScanProviderStrategy {
    private final static String TAG = "DecodeAndFingerprintStrategy";
    private final Context context;
    private final DeviceCapabilities mDeviceCapabilities;
    private final ScannerInitializeListener scannerInitializeListener;
    /**
     * Set to true as soon as the compatibility dialog is posted, before the user answers, and
     * never set back to false.
     */
    private boolean isExecutedDialog = false;

    public DecodeAndFingerprintStrategy(@Nonnull Context context, @Nonnull DeviceCapabilities deviceCapabilities, @Nonnull ScannerInitializeListener scannerInitializeListener) {
        super(deviceCapabilities);
        this.context = context;
        this.mDeviceCapabilities = deviceCapabilities;
        this.scannerInitializeListener = scannerInitializeListener;
    }

    @Override
    public void executeStrategy() {
        // When the process_raw_image resource is false, the SDK is told never to use raw images;
        // when it is true, the earlier preference is left as it was.
        if (!context.getResources().getBoolean(R.bool.process_raw_image)) {
            InternalCustomization.setRawImagePreference(InternalCustomization.RawImagePreference.NEVER_RAW);
        }
        SharedPreferenceSDK.setIsKnownDevice(context, mDeviceCapabilities.isAKnownDevice());
        SharedPreferenceSDK.setDIY(context, isDIYEnabled());
        if (mDeviceCapabilities.isAKnownDevice()) {
            SharedPreferenceSDK.setEnableFP(context, mDeviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.FINGERPRINT));
            // Reads back the value just stored, which equals the device's fingerprint capability.
            if (!SharedPreferenceSDK.isEnableFP(context)) {
                // The dialog is built and shown in a Runnable posted to the UI thread, so this
                // method returns before the user chooses.
                UIThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is created non-cancelable, so the two buttons are the only
                        // way out of it.
                        DialogUtil.createDialog(context,
                                context.getString(R.string.phone_compatibility_title),
                                context.getString(R.string.not_supported_phone_msg),
                                context.getString(R.string.continue_btn),
                                context.getString(R.string.cancel_btn),
                                false, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        scannerInitializeListener.onStart();
                                        // Continue records prompt value 2 and cancel records 1; on
                                        // this path the fingerprint preference stays false.
                                        SharedPreferenceSDK.setPrompt(context, 2);

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        scannerInitializeListener.isKnownAndUnsupportedCancelled();
                                        SharedPreferenceSDK.setPrompt(context, 1);

                                    }
                                }).show();
                    }
                });
                isExecutedDialog = true;
            } else {
                scannerInitializeListener.onStart();
            }
        } else {
            // For a device the capabilities do not know, fingerprinting is forced on rather than
            // checked.
            onUpdateFingerPrint(true);

        }
        Log.d(TAG, "run: Is Known: " + mDeviceCapabilities.isAKnownDevice() +
                " Is FP Supported: " + mDeviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.FINGERPRINT));
    }

    @Override
    public boolean isExecuteDialog() {
        return isExecutedDialog;
    }


    /**
     * Forces or cancels fingerprinting on the shared DeviceCapabilities, stores the same flag,
     * then starts scanning; the preference is written before onStart, so reads made from that
     * callback see it.
     */
    public void onUpdateFingerPrint(boolean isEnable) {
        updateFingerPrint(isEnable);
        SharedPreferenceSDK.setEnableFP(context, isEnable);
        scannerInitializeListener.onStart();
    }


}
