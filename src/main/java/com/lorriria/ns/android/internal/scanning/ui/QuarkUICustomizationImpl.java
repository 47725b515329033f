/*
 * Holds process-wide Quark UI settings in the single INSTANCE of an enum: optional factories for
 * the progress-steps and photo-countdown fragments and an optional viewfinder customization. Each
 * make method builds a fresh fragment from the registered factory, or from the default
 * implementation when none was set. The timeout methods keep no state here; they write the
 * non-progression delay into InternalCustomization.
 */
package com.lorriria.ns.android.internal.scanning.ui;

import com.lorriria.ns.android.api.scanning.QuarkUICustomization;
import com.lorriria.ns.android.api.scanning.progress.ProgressStep;
import com.lorriria.ns.android.api.scanning.progress.ProgressStepsAbstractFragment;
import com.lorriria.ns.android.api.scanning.progress.ProgressStepsFragmentFactory;
import com.lorriria.ns.android.api.scanning.progress.QuarkDecodingProgressStep;
import com.lorriria.ns.android.api.scanning.progress.photo.TakePhotoCountdownAbstractFragment;
import com.lorriria.ns.android.api.scanning.progress.photo.TakePhotoCountdownFragmentFactory;
import com.lorriria.ns.android.api.scanning.ui.QuarkViewFinderCustomization;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.scanning.progress.ProgressStepsDefaultFragment;
import com.lorriria.ns.android.internal.scanning.progress.photo.TakePhotoCountdownDefaultFragment;

public enum QuarkUICustomizationImpl implements QuarkUICustomization {
    INSTANCE;

    /**
     * All three stay null until their setters run; for the factories, null means the default
     * fragment is built.
     */
    private ProgressStepsFragmentFactory progressStepsFragmentFactory = null;
    private TakePhotoCountdownFragmentFactory takePhotoCountdownFragmentFactory = null;
    private QuarkViewFinderCustomization quarkViewFinderCustomization = null;

    @Override
    public void setQuarkViewFinderCustomization(QuarkViewFinderCustomization quarkViewFinderCustomization) {
        this.quarkViewFinderCustomization = quarkViewFinderCustomization;
    }

    @Override
    public void setQuarkProgressStepsFragmentFactory(ProgressStepsFragmentFactory progressStepsFragmentFactory) {
        this.progressStepsFragmentFactory = progressStepsFragmentFactory;
    }

    @Override
    public ProgressStep[] getQuarkDecodingProgressSteps() {
        // Returns every QuarkDecodingProgressStep constant, in declaration order.
        return QuarkDecodingProgressStep.values();
    }

    public QuarkViewFinderCustomization getQuarkViewFinderCustomization() {
        return quarkViewFinderCustomization;
    }

    @Override
    public void setTakePhotoCountdownFragmentFactory(TakePhotoCountdownFragmentFactory takePhotoCountdownFragmentFactory) {
        this.takePhotoCountdownFragmentFactory = takePhotoCountdownFragmentFactory;
    }

    public ProgressStepsAbstractFragment makeProgressStepsFragment() {
        // The default fragment is parameterized by the QuarkDecodingProgressStep enum class, the
        // same steps getQuarkDecodingProgressSteps reports; once a factory is set it is used for
        // every later call.
        return progressStepsFragmentFactory == null
            ? new ProgressStepsDefaultFragment<>(QuarkDecodingProgressStep.class)
            : progressStepsFragmentFactory.makeProgressStepsFragment();

    }

    public TakePhotoCountdownAbstractFragment makeTakePhotoCountdownFragment() {
        return takePhotoCountdownFragmentFactory == null
            ? new TakePhotoCountdownDefaultFragment()
            : takePhotoCountdownFragmentFactory.makeTakePhotoProgressFragment();
    }

    @Override
    public void resetQuarkTimeoutInSecondsToSendImageToServer() {
        // Resets to a fixed 10 seconds, overwriting any value set through
        // setQuarkNonProgressionTimeoutInSeconds.
        InternalCustomization.setQuarkNonProgressionDelayInSecBeforeSendingImage(10);
    }

    @Override
    public void setQuarkNonProgressionTimeoutInSeconds(int quarkTimeoutInSecondsToSendImageToServer) {
        // The value is passed through unchanged, with no range check here.
        InternalCustomization.setQuarkNonProgressionDelayInSecBeforeSendingImage(quarkTimeoutInSecondsToSendImageToServer);
    }
}
