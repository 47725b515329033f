/*
 * Shared progress reporter for quark decoding. It tracks the best alignment and the best locator
 * count seen since the last reset. Whenever either rises, it hands both to one global listener on
 * a single background thread, so decoding threads do not run listener code. The update methods are
 * synchronized because decoding tasks call them concurrently.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public enum PhoneQuarkDecoderProgressiveListenerDispatcher {

    INSTANCE;

    private static final Executor progressDispatchingThread = Executors.newSingleThreadExecutor();

    private PhoneQuarkDecoderProgressiveListener progressiveListener;

    private int lastBestAlignment = -1;

    private int lastBestNrLocators = -1;

    PhoneQuarkDecoderProgressiveListenerDispatcher() {
        // Sets both bests to 0, replacing the -1 initialisers; no listener is set yet, so nothing
        // is dispatched.
        reset();
    }

    public void setProgressiveListener(PhoneQuarkDecoderProgressiveListener progressiveListener) {
        this.progressiveListener = progressiveListener;
    }

    /**
     * Each metric is tracked on its own: from (5, 3), a call with (4, 6) raises only the locator
     * count and dispatches (5, 6).
     */
    synchronized void dispatchProgress(int alignment, int nrLocators) {
        boolean progressDetected = false;
        if (alignment > lastBestAlignment) {
            lastBestAlignment = alignment;
            progressDetected = true;
        }
        if (nrLocators > lastBestNrLocators) {
            lastBestNrLocators = nrLocators;
            progressDetected = true;
        }
        if (progressDetected) {
            doDispatchProgress();
        }
    }

    synchronized void reset() {
        lastBestAlignment = 0;
        lastBestNrLocators = 0;
        doDispatchProgress();
    }

    /**
     * The lambda reads the fields and the listener when it runs on the dispatch thread, so it may
     * report values newer than the ones that triggered it.
     */
    private void doDispatchProgress() {
        if (progressiveListener != null){
            progressDispatchingThread.execute(() -> progressiveListener.onQuarkProgress(lastBestAlignment, lastBestNrLocators));
        }
    }

}
