/*
 * Callbacks for scan setup; the strategies shown here call only onStart and
 * isKnownAndUnsupportedCancelled.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy;

public interface ScannerInitializeListener {
    void execute();

    void onStart();

    void onFailed(String title);

    void onSDKPrerequisite();

    void isKnownAndUnsupportedCancelled();
}
