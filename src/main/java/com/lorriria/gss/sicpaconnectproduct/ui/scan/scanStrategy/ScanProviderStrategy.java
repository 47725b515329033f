/*
 * Base strategy that answers every capability query from the DeviceCapabilities passed in, has an
 * empty executeStrategy and reports that no dialog was shown. updateFingerPrint maps onto forcing
 * or cancelling fingerprinting, and subclasses override executeStrategy to do their setup.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy;

import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;

public class ScanProviderStrategy implements DeviceCapableStrategy {

    /**
     * Subclasses keep their own reference to the same object, so changes made through either
     * reference are seen by both.
     */
    private final DeviceCapabilities mDeviceCapabilities;

    public ScanProviderStrategy(DeviceCapabilities deviceCapabilities) {
        mDeviceCapabilities = deviceCapabilities;
    }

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
    public boolean isDIYEnabled() {
        return mDeviceCapabilities.hasCapability(DeviceCapabilities.Capabilities.DIY_CHECK);
    }

    @Override
    public boolean isExecuteDialog() {
        return false;
    }

    @Override
    public void executeStrategy() {

    }

    @Override
    public void updateFingerPrint(boolean isForceFingerPrint) {
        if (isForceFingerPrint) {
            mDeviceCapabilities.setForceFingerprint();
        } else {
            mDeviceCapabilities.cancelForceFingerprint();
        }
    }

}
