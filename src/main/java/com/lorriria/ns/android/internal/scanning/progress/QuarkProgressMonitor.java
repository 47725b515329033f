/*
 * Tracks how close Quark decoding is to success and, after too long without progress, forces one
 * image capture. Each frame's update records the time since the previous frame, turns decoding
 * diagnostics into a progress step shown by the progress fragment, then advances the capture state
 * machine. The decoder can also push alignment and locator counts through the listener built in
 * the constructor. The capture path turns on fail-fast through the live switches and runs a
 * two-second countdown on the UI thread. On the first frame after the countdown ends, it hands the
 * report to the scanner listener and turns fail-fast off.
 */
package com.lorriria.ns.android.internal.scanning.progress;

import android.os.CountDownTimer;

import com.lorriria.ns.android.api.R;
import com.lorriria.ns.android.api.scanning.progress.ProgressStep;
import com.lorriria.ns.android.api.scanning.progress.ProgressStepsAbstractFragment;
import com.lorriria.ns.android.api.scanning.progress.QuarkDecodingProgressStep;
import com.lorriria.ns.android.internal.metrics.MetricsDelegate;
import com.lorriria.ns.android.internal.parameters.ExtraConfigKeys;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.NSScanningFragment;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationPipelineLiveSwitches;
import com.lorriria.ns.android.internal.scanning.decoding.NSFrameOperationReport;
import com.lorriria.ns.android.internal.scanning.scanner.NSScannerConfig;
import com.lorriria.ns.android.internal.scanning.scanner.NSScannerListener;
import com.lorriria.ns.decoding.DecodingProgressiveListener;
import com.lorriria.ns.util.EvolvingIntAverage;
import com.lorriria.ssavp.logger.Logger;

import java.util.Map;
import java.util.Objects;

class QuarkProgressMonitor implements ScanningProgressMonitor {

    public static final String TAG = "b";

    private final NSScanningFragment fragment;
    private final NSScannerListener listener;
    private final DecodingProgressiveListener progressListener;

    private ProgressStep currentStep;
    private ProgressStep bestStep;
    /**
     * Refreshed whenever the current step is confirmed or replaced by progress. The one-second
     * debounce in updateProgress counts from this time.
     */
    private long lastStepChangeTime = 0;

    /**
     * Both are read once from the image provider config. A step is reached only when its count is
     * strictly above the threshold.
     */
    public final int locatorsThreshold;
    public final int alignmentThreshold;

    private CaptureState state = CaptureState.SCANNING;
    private long lastFrameTime = 0;
    /**
     * Mean number of milliseconds between update calls. It serves as the estimated duration of one
     * more frame when deciding whether the no-progress delay is about to run out.
     */
    private final EvolvingIntAverage frameTimeAverage = new EvolvingIntAverage();

    private final QuarkLiveSwitches liveSwitches = new QuarkLiveSwitches();

    /**
     * Starts at construction and is reset each time bestStep advances. The capture delay is
     * measured from this instant.
     */
    private long noProgressSinceMillis = System.currentTimeMillis();

    private void runCountdownOnUiThread() {
        // CountDownTimer and the countdown views are driven from the main thread. requireActivity
        // throws IllegalStateException if the fragment is no longer attached.
        fragment.requireActivity().runOnUiThread(this::startPhotoCountdown);
    }

    private void recordFrameTime() {
        long now = System.currentTimeMillis();
        // The first call has no previous frame, so it adds no sample. Frames decoded in fail-fast
        // mode are also skipped so they do not shrink the average.
        if (!liveSwitches.doFailFastDecoding() && lastFrameTime > 0) {
            frameTimeAverage.addSample((int) (now - lastFrameTime));
        }
        lastFrameTime = now;
    }

    public QuarkProgressMonitor(final NSScannerConfig conf, final NSScanningFragment fragment, NSScannerListener listener) {
        this.fragment = fragment;
        this.listener = listener;
        Map<String, String> values = conf.getCurrentConfig().getNsProject().getDecodingConfig().getQuark().getImageProvider().getValues();
        locatorsThreshold = ExtraConfigKeys.QUARK_LOCATORS_THRESHOLD_FOR_UI.getAsInt(values);
        alignmentThreshold = ExtraConfigKeys.QUARK_BEST_ALIGNMENT_THRESHOLD_FOR_UI.getAsInt(values);
        // Decoder-pushed counts never mean a code was found, so codeFound is false here. If no
        // progress fragment exists, the counts are dropped.
        this.progressListener = (alignment, locators) -> {
            ProgressStepsAbstractFragment progressFragment = fragment.getProgressStepsFragment();
            if (progressFragment == null) {
                return;
            }
            updateProgress(progressFragment, alignment, locators, false);
        };
    }

    @Override
    public DecodingProgressiveListener getDecodingProgressiveListenerIfAny() {
        return progressListener;
    }

    @Override
    public NSFrameOperationPipelineLiveSwitches getPipeLiveSwitchesIfAny() {
        return liveSwitches;
    }

    @Override
    public void update(NSFrameOperationReport operationReport, NSScanningFeedback scanningFeedback) {
        recordFrameTime();
        // Only the CODE_FOUND_ONLY_DECODED qualification counts as a found code for the progress
        // step.
        applyDiagnostics(scanningFeedback, scanningFeedback.getQualification() == NSScanningFeedback.NSScanningQualification.CODE_FOUND_ONLY_DECODED);
        // Runs after applyDiagnostics so the no-progress timestamp already reflects this frame.
        maybeCaptureImage(operationReport, frameTimeAverage.getCurrentAverage());
    }

    private void applyDiagnostics(NSScanningFeedback scanningFeedback, boolean codeFound) {
        if (!scanningFeedback.hasDecodingDiagnostics()) {
            return;
        }
        ProgressStepsAbstractFragment progressStepsFragment = fragment.getProgressStepsFragment();
        if (progressStepsFragment == null) {
            return;
        }
        Map<String, String> diagnostics = scanningFeedback.getDecodingDiagnostics();
        if (diagnostics == null) {
            return;
        }
        int bestAlignment = 0;
        int bestNrLocators = 0;
        // A missing key counts as 0. A key mapped to null throws NullPointerException, and a
        // non-numeric value throws NumberFormatException.
        if (diagnostics.containsKey("bestNrLocators")) {
            bestNrLocators = Integer.parseInt(Objects.requireNonNull(diagnostics.get("bestNrLocators")));
        }
        if (diagnostics.containsKey("bestAlignment")) {
            bestAlignment = Integer.parseInt(Objects.requireNonNull(diagnostics.get("bestAlignment")));
        }
        updateProgress(progressStepsFragment, bestAlignment, bestNrLocators, codeFound);
    }

    private void updateProgress(ProgressStepsAbstractFragment progressFragment, int bestAlignment, int bestNrLocators, boolean codeFound) {
        ProgressStep step = computeStep(bestAlignment, bestNrLocators, codeFound);
        if (step != currentStep) {
            // A step that counts as progress over the current one, or the first step, is shown at
            // once. Any other change waits out the debounce. For example, if the current step was
            // last confirmed at 5000 ms, a non-progress step arriving at 5800 ms is dropped, and
            // one at 6100 ms replaces it.
            if (currentStep !=null && !currentStep.isProgress(step)) {
                // debouncer: a step that is not a progress replaces the current one only once the current step is older than debounceTimeMs
                long debounceTimeMs = 1000;
                if ((System.currentTimeMillis() - lastStepChangeTime) > debounceTimeMs) {
                    currentStep = step;
                    progressFragment.update(step);
                }
            } else {
                lastStepChangeTime = System.currentTimeMillis(); // timestamp when the current step changed
                currentStep = step;
                progressFragment.update(step);
            }
        } else {
            // Seeing the same step again restarts the debounce window, so the shown step holds
            // while frames keep confirming it.
            lastStepChangeTime = System.currentTimeMillis();
        }
        // update best step
        if ((bestStep == null && step != null) || (bestStep != null && bestStep.isProgress(step))) {
            // bestStep only moves forward, and only such a move resets the no-progress clock used
            // by maybeCaptureImage.
            bestStep = step;
            noProgressSinceMillis = System.currentTimeMillis(); // update if new progress made
        }
        Logger.v(TAG, "step=" + step + ", currentStep=" + currentStep + ", bestStepEver=" + bestStep + ", scanningWithoutProgressTimestamp = " + noProgressSinceMillis);
    }

    private ProgressStep computeStep(int bestAlignment, int bestNrLocators, boolean codeFound) {
        // Priority is CODE, then LOCATORS, then DOTS. For example, with a locator threshold of 3,
        // four locators give LOCATORS whatever the alignment is. When nothing passes a threshold,
        // the result is null.
        if (codeFound) {
            return QuarkDecodingProgressStep.CODE;
        }
        if (bestNrLocators > locatorsThreshold) {
            return QuarkDecodingProgressStep.LOCATORS;
        }
        if (bestAlignment > alignmentThreshold) {
            return QuarkDecodingProgressStep.DOTS;
        }
        return null;
    }

    protected void maybeCaptureImage(NSFrameOperationReport operationReport, int decodingDurationInMs) {

        if (InternalCustomization.quarkMustSendNonDecodedImageAfterDelay()) {

            // Fires when one more average frame would exceed the delay. With a 10-second delay and
            // a 300 ms average, it triggers once more than 9700 ms have passed since the last
            // progress.
            if (state == CaptureState.SCANNING && state.timeWillBePassed(noProgressSinceMillis, decodingDurationInMs)) {
                // TAKING_IMAGE has no branch here, so frames pass through unchanged until the
                // countdown's onFinish moves the state on.
                state = CaptureState.TAKING_IMAGE;
                InternalCustomization.setKeepImage(true);
                liveSwitches.setFailFast(true);
                runCountdownOnUiThread();
            } else if (state == CaptureState.TAKING_IMAGE_TIME_ELAPSED) {
                // END has no branch here, so the capture happens at most once per monitor.
                state = CaptureState.END;
                // image might be null
                if (operationReport.getAnalysisImage() != null) {
                    operationReport.getAnalysisImage().setToBeSent(InternalCustomization.isSendImageAfterTimeout());
                } else {
                    Logger.w(TAG, "Unexpected situation, operationReport.getAnalysisImage() is null");
                }
                operationReport.getMetrics().put(MetricsDelegate.ProcessMiscMetricsKeys.image_decoding_failed.name(), Boolean.toString(true));
                // The report is sent as a failed decoding, with the metric set and the image
                // flagged before the call.
                listener.onRequestDecodingAfterScanning(operationReport);
                // Keep-image and fail-fast were turned on when capture started and are turned off
                // only after the hand-off.
                InternalCustomization.setKeepImage(false);
                liveSwitches.setFailFast(false);
            }
        }
    }

    private void startPhotoCountdown() {
        fragment.showPhotoCountdown(R.string.quark_taking_picture, 2000);
        // The timer runs 2000 ms with 100 ms ticks, passing the remaining milliseconds to the
        // fragment.
        new CountDownTimer(2000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                fragment.updatePhotoCountdown((int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                fragment.updatePhotoCountdown(0);
                // The state changes on the UI thread; the next update call then completes the
                // capture.
                state = CaptureState.TAKING_IMAGE_TIME_ELAPSED;
                fragment.hidePhotoCountdown();
            }
        }.start();
    }

    /**
     * Capture progresses in a single direction: SCANNING, TAKING_IMAGE, TAKING_IMAGE_TIME_ELAPSED,
     * END.
     */
    enum CaptureState {
        SCANNING(true),
        TAKING_IMAGE,
        TAKING_IMAGE_TIME_ELAPSED,
        END;

        /**
         * Only SCANNING sets this, so the time checks return false in every other state.
         */
        private final boolean checkMaxTotalTime;

        CaptureState() {
            this(false);
        }

        CaptureState(boolean checkMaxTotalTime) {
            this.checkMaxTotalTime = checkMaxTotalTime;
        }

        private long getMaxTotalTime() {
            // Seconds are converted to milliseconds as a long product, which avoids int overflow
            // for large delays.
            return InternalCustomization.getQuarkNonProgressionDelayInSecBeforeSendingImage() * 1000L;
        }

        public boolean timePassed(long startTime) {
            return checkMaxTotalTime && (System.currentTimeMillis() - startTime) > getMaxTotalTime();
        }

        public boolean timeWillBePassed(long startTime, long wantedElapsedTime) {
            // Projects the elapsed time forward by wantedElapsedTime, so the check can trigger one
            // frame before the delay actually runs out.
            return checkMaxTotalTime && ((System.currentTimeMillis() + wantedElapsedTime - startTime) > getMaxTotalTime());
        }
    }

    /**
     * The decoding pipeline reads this flag through getPipeLiveSwitchesIfAny. It is on only
     * between the start of a capture and its hand-off.
     */
    private static final class QuarkLiveSwitches implements NSFrameOperationPipelineLiveSwitches {

        private boolean failFast = false;

        @Override
        public boolean doFailFastDecoding() {
            return failFast;
        }

        public void setFailFast(boolean v) {
            this.failFast = v;
        }
    }

}
