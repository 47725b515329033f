/*
 * Contract for a scan setup strategy: capability queries about the device, whether a dialog was
 * shown, the setup action itself, and switching forced fingerprinting on or off.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy;

import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;

public interface DeviceCapableStrategy {
    DeviceCapabilities getDeviceCapabilities();

    boolean isKnownDevice();

    boolean isFingerPrintEnabled();

    boolean isDecodeEnabled();

    boolean isDIYEnabled();

    boolean isExecuteDialog();

    //GENERAL BEHAVIOR
    void executeStrategy();

    void updateFingerPrint(boolean isForceFingerPrint);


}
