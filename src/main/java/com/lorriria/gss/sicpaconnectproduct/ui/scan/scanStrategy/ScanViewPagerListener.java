/*
 * Declares one callback, named like the cancel callback of ScannerInitializeListener.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy;

public interface ScanViewPagerListener {
    void isKnownAndUnsupportedCancelled();

}
