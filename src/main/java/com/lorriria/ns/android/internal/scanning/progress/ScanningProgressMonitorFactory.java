/*
 * Chooses the progress monitor for a scanner configuration. QUARK symbols get a monitor that
 * tracks progress and can force an image capture. Every other symbol gets the no-op monitor, whose
 * listener and live switches are null.
 */
package com.lorriria.ns.android.internal.scanning.progress;

import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.internal.scanning.NSScanningFragment;
import com.lorriria.ns.android.internal.scanning.scanner.NSScannerConfig;
import com.lorriria.ns.android.internal.scanning.scanner.NSScannerListener;

/**
 * Factory of scanning progress monitors.
 */
public enum ScanningProgressMonitorFactory {
    /**
     * A single-constant enum acts as the process-wide singleton. Each call still builds a new
     * monitor.
     */
    INSTANCE;

    /**
     * Get a progress monitor for a particular config
     */
    public ScanningProgressMonitor getProgressMonitor(final NSScannerConfig conf, final NSScanningFragment fragment, NSScannerListener scannerListener) {
        if (conf.getDetectableSymbol() == DetectableSymbol.QUARK) {
            return new QuarkProgressMonitor(conf, fragment, scannerListener);
        } else {
            return new NullProgressMonitor();
        }
    }
}
