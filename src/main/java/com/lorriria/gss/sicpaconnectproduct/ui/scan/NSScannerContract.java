/*
 * Lists the callbacks a scanner host implements: receiving a decoded scanning report, reacting to
 * post-scan processing, and receiving the prerequisites provider and live settings.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.content.Context;

import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.api.scanning.NsPrerequisitesProvider;
import com.lorriria.ns.android.api.scanning.NsScannerLiveConfig;

/**
 * Callbacks of the NS scanner view.
 */
public interface NSScannerContract {

    void onDecoded(NSScanningReport decodingData);

    void onProcessingAfterScanning();

    void setPrerequisites(
            Context appContext,
            NsPrerequisitesProvider prerequisitesProvider,
            NsScannerLiveConfig liveSettings);
}
