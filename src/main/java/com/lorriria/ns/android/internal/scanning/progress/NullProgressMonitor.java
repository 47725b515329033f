/*
 * Implements the progress monitor as a no-op for scanning configurations without progress
 * tracking. Each update is ignored, and both getters return null, so the caller gets neither a
 * decoding listener nor pipeline live switches from this monitor.
 */
package com.lorriria.ns.android.internal.scanning.progress;

import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationPipelineLiveSwitches;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReport;
import com.lorriria.ns.decoding.DecodingProgressiveListener;

/**
 * Null scanning progress monitor
 */
class NullProgressMonitor implements ScanningProgressMonitor {
    @Override
    public void update(final NSFrameOperationReport operationReport, final NSScanningFeedback scanningFeedback) {
        // null monitor, do nothing
    }

    @Override
    public DecodingProgressiveListener getDecodingProgressiveListenerIfAny() {
        return null;
    }

    @Override
    public NSFrameOperationPipelineLiveSwitches getPipeLiveSwitchesIfAny() {
        return null;
    }
}
