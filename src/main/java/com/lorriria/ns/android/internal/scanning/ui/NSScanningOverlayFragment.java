/*
 * Overlays scanning feedback on the camera preview: a status-coloured viewfinder, four border
 * images framing it, a guidance text and, optionally, a diagnostics text and child progress and
 * countdown fragments. A ViewFinderSizeProvider must be set through setViewFinderSizeProvider
 * before the view is created, because onCreateView, showQualification and the size updates all
 * read it for the detectable symbol, the viewfinder size and whether to show the viewfinder.
 * Scanner feedback enters through updateUserFeedback, is posted to the UI thread and mapped by
 * showQualification to a viewfinder status, a guidance-frame position and a rate-limited text.
 * Size changes come from the provider callback and from the first global layout, and both end in
 * applyViewFinderSize, which resizes the viewfinder and the borders from the tracked container
 * size.
 */
package com.lorriria.ns.android.internal.scanning.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorriria.ns.android.api.R;
import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.api.scanning.progress.ProgressStepsAbstractFragment;
import com.lorriria.ns.android.api.scanning.progress.photo.TakePhotoCountdownAbstractFragment;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.scanning.NSScanningFeedback;
import com.lorriria.ns.android.internal.scanning.scanner.QuarkParametersDelegate;
import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.util.LimitedChangeFrequency;
import com.lorriria.ssavp.logger.Logger;

/**
 * Overlay view on top of image view frame that provides User feedback during the scanning process
 */
public class NSScanningOverlayFragment extends Fragment implements ViewFinderSizeProvider.ViewFinderSizeListener {
    /**
     * Last known size of the inflated overlay view in pixels, written by the post and
     * layout-change callbacks of trackContainerSize; they are 0 until one of those runs (or keep
     * the values from an earlier view of this fragment instance), and layoutBorders derives every
     * border size from them.
     */
    private int containerWidth, containerHeight;

    private TextView userGuidanceText;
    private TextView diagnosticsText;
    /**
     * Either the quark or the generic viewfinder view from the layout, chosen in onCreateView by
     * detectable symbol; null until then, which hasViewFinder checks.
     */
    private AbstractViewFinderView viewFinder;
    private View userGuidanceFrame;

    /**
     * Latest qualification received, stored even while the fragment is not added, so onCreateView
     * can replay it on a newly created view.
     */
    private NSScanningFeedback.NSScanningQualification lastQualification;

    /**
     * Set before the view is created; onCreateView places each non-null one into its placeholder
     * every time the view is created.
     */
    private ProgressStepsAbstractFragment progressStepsFragment;
    private TakePhotoCountdownAbstractFragment takePhotoCountdownFragment;

    /**
     * Source of the viewfinder size, the detectable symbol and the show/hide decision.
     */
    private ViewFinderSizeProvider viewFinderSizeProvider;

    private ImageView viewFinderLeftBorder;
    private ImageView viewFinderRightBorder;
    private ImageView viewFinderTopBorder;
    private ImageView viewFinderBottomBorder;

    /**
     * The minimum duration in ms is read from InternalCustomization once, when the fragment
     * instance is constructed.
     */
    private LimitedChangeFrequency guidanceTextChangeFrequency = new LimitedChangeFrequency(InternalCustomization.getGuidingTextMinDurationInMs());


    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflated without attaching; the returned view is attached to the container by the
        // fragment framework.
        View v = inflater.inflate(R.layout.fragment_scanning_overlay_feedback, container, false);

        // The listener fires on the first global layout, when the views have sizes, and then
        // applies the provider's viewfinder size.
        initViewfinderSizeWhenViewAvailable(v);

        userGuidanceText = v.findViewById(R.id.text_user_guidance);
        // The diagnostics view is made visible and kept only when diagnostics display is enabled;
        // otherwise the field stays null and setDiagnosticsText ignores calls.
        if(InternalCustomization.isDisplayDiagnostics()) {
            diagnosticsText = v.findViewById(R.id.text_diagnostics);
            diagnosticsText.setVisibility(View.VISIBLE);
        } else {
            diagnosticsText = null;
        }

        // Requires viewFinderSizeProvider to be set already; it is read here for the detectable
        // symbol.
        viewFinder = getViewFinderForSymbol(v);

        viewFinderLeftBorder = v.findViewById(R.id.viewFinderLeftBorder);
        viewFinderRightBorder = v.findViewById(R.id.viewFinderRightBorder);
        viewFinderTopBorder = v.findViewById(R.id.viewFinderTopBorder);
        viewFinderBottomBorder = v.findViewById(R.id.viewFinderBottomBorder);

        userGuidanceFrame = v.findViewById(R.id.text_user_guidance_frame);

        trackContainerSize(v);

        // Initial pass: lays out the borders from the provider size using whatever container size
        // is stored at this point, and shows the viewfinder in NO_KNOWN_CODE state unless the
        // symbol is HRC.
        updateViewFinder();

        // Replays feedback that arrived while no view existed, so the new view starts in the last
        // known state.
        if (lastQualification != null) {
            showQualification(lastQualification);
        }

        // Uses the parent fragment manager, so the placeholder id is resolved in the activity's
        // view hierarchy; commit schedules the replacement instead of running it here.
        if (takePhotoCountdownFragment != null) {
            getParentFragmentManager()
                .beginTransaction()
                .replace(R.id.countdown_takephoto_placeholder, takePhotoCountdownFragment)
                .commit();
        }

        if (progressStepsFragment != null) {
            getParentFragmentManager()
                .beginTransaction()
                .replace(R.id.progress_steps_placeholder, progressStepsFragment)
                .commit();
        }

        return v;
    }

    protected AbstractViewFinderView getViewFinderForSymbol(View v) {
        // QUARK uses the quarkViewfinder view, every other symbol the generic viewfinder; both are
        // cast, so both layout views must be AbstractViewFinderView subclasses.
        return (AbstractViewFinderView) (viewFinderSizeProvider.getDetectableSymbol() == DetectableSymbol.QUARK ?
            v.findViewById(R.id.quarkViewfinder) : v.findViewById(R.id.viewfinder));
    }

    protected void initViewfinderSizeWhenViewAvailable(View v) {
        ViewTreeObserver vto = v.getViewTreeObserver();
        // When the observer is no longer alive nothing is registered, and the size is only applied
        // later through onViewFinderChanged.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    // Removed before doing the work so the update runs once per created view, not
                    // on every later layout pass.
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateViewFinderSize();
                }
            });
        }
    }
    

    /**
     * Registers this fragment as listener of the given provider.
     * 
     * @param viewFinderSizeProvider object implementing the business logic required for updating the viewfinder size 
     */
    public void setViewFinderSizeProvider(ViewFinderSizeProvider viewFinderSizeProvider) {
        this.viewFinderSizeProvider = viewFinderSizeProvider;

        // After this, the provider's size changes reach onViewFinderChanged, which schedules
        // updateViewFinderSize.
        viewFinderSizeProvider.setListener(this);
    }

    @Override
    public void onViewFinderChanged() {
        updateViewFinderSize();
    }

    private void updateViewFinder() {
        // When the provider hides the viewfinder, neither the borders nor the viewfinder state are
        // touched here.
        if (!viewFinderSizeProvider.showViewFinder()) {
            return;
        }

        // Uses the raw provider size, without the drawing-size enlargement applied in
        // applyViewFinderSize.
        IntDimension viewFinderSize = viewFinderSizeProvider.getViewFinderSize();
        layoutBorders(viewFinderSize);

        if (viewFinderSizeProvider.getDetectableSymbol() != DetectableSymbol.HRC) {
            viewFinder.setVisibility(View.VISIBLE);
            viewFinder.setStatus(AbstractViewFinderView.Status.NO_KNOWN_CODE);
        }
    }

    public void setProgressStepsFragment(ProgressStepsAbstractFragment progressStepsFragment) {
        this.progressStepsFragment = progressStepsFragment;
    }

    public void setTakePhotoCountdownFragment(TakePhotoCountdownAbstractFragment abstractTakePhotoProgressFragment) {
        this.takePhotoCountdownFragment = abstractTakePhotoProgressFragment;
    }

    public void updateUserFeedback(NSScanningFeedback feedback, boolean deviceIsKnown) {
        // Stored before the attachment checks so a later onCreateView can replay it.
        lastQualification = feedback.getQualification();
        if (!isAdded() || isRemoving()) {
            return;
        }

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }

        // Feedback may arrive off the UI thread, so the view updates are posted to it and run
        // later.
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showQualification(feedback.getQualification());
                    if(InternalCustomization.isDisplayDiagnostics()) {
                        // Example: deviceIsKnown false and diagnostics "fps 30" show "UNKNOWN
                        // DEVICE" on one line and "fps 30" on the next.
                        setDiagnosticsText((deviceIsKnown ? "" : "UNKNOWN DEVICE\n") + feedback.getDiagnostics());
                    }
                } catch (IllegalStateException e) {
                    // Catches errors such as getString on a fragment that lost its context before
                    // the runnable ran; the update is dropped with a warning instead of crashing.
                    Logger.w(getClass().getSimpleName(), "Failed updateUserFeedback", e);
                }
            }
        });
    }

    private void showQualification(NSScanningFeedback.NSScanningQualification qualifications) {

        // Without a provider this throws, with a message that names scannerLiveConfig.
        if (viewFinderSizeProvider == null) {
            throw new RuntimeException("NSScanningOverlayFragment is missing scannerLiveConfig");
        }

        switch (qualifications) {

            // Image problems without a code show NO_KNOWN_CODE, moving the guidance frame above
            // the viewfinder.
            case NO_CODE_FOUND_WITH_EXCEPTION:
                showNoCodeFrame();
                setGuidanceText(getString(R.string.user_guidance_internal_error));
                break;
            case NO_CODE_FOUND_OVEREXPOSED:
                showNoCodeFrame();
                setGuidanceText(getString(R.string.user_guidance_overexposed));
                break;
            case NO_CODE_FOUND_UNDEREXPOSED:
                showNoCodeFrame();
                setGuidanceText(getString(R.string.user_guidance_underexposed));
                break;
            case NO_CODE_FOUND_LOW_DYNAMIC:
                showNoCodeFrame();
                setGuidanceText(getString(R.string.user_guidance_low_dynamic));
                break;

            // Blur without a code shows INVALID_FRAME, unlike the other NO_CODE_FOUND problems
            // above.
            case NO_CODE_FOUND_TOO_BLURRY:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_too_blurry));
                break;
            case CODE_FOUND_NOT_FLAT:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_not_flat));
                break;
            case CODE_FOUND_TOO_BLURRY:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_too_blurry));
                break;
            case CODE_FOUND_HRC_NOT_READ:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_hrc_not_read));
                break;
            case CODE_FOUND_UNKNOWN_FAILURE:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_code_read_unknown_failure));
                break;
            case CODE_FOUND_HRC_INTERNAL_ERROR:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_hrc_internal_error));
                break;

            case CODE_FOUND_OVEREXPOSED:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_overexposed));
                break;
            case CODE_FOUND_UNDEREXPOSED:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_underexposed));
                break;
            case CODE_FOUND_MODULES_TOO_FLASHY:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_modules_too_flashy));
                break;
            case CODE_FOUND_LOW_DYNAMIC:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_low_dynamic));
                break;

            // showInvalidFrameForCodeTooFar and showInvalidFrameForCodeTooClose have the same
            // effect as showInvalidFrame; only the text differs.
            case CODE_FOUND_TOO_FAR:
                showInvalidFrameForCodeTooFar();
                setGuidanceText(getString(R.string.user_guidance_too_far));
                break;
            case CODE_FOUND_TOO_CLOSE:
                showInvalidFrameForCodeTooClose();
                setGuidanceText(getString(R.string.user_guidance_too_close));
                break;
            // The sharpness and torch cases reuse the too-blurry and too-flashy texts.
            case CODE_FOUND_C_NOT_SHARP_ENOUGH:
            case CODE_FOUND_E_NOT_SHARP_ENOUGH:
                showInvalidFrameForCodeTooFar();
                setGuidanceText(getString(R.string.user_guidance_too_blurry));
                break;
            case CODE_FOUND_C_TOO_SHARP:
            case CODE_FOUND_C_TORCH_ON_CODE:
            case CODE_FOUND_E_TORCH_ON_CODE:
                showInvalidFrameForCodeTooFar();
                setGuidanceText(getString(R.string.user_guidance_modules_too_flashy));
                break;

            case CODE_FOUND_MISSING_MANDATORY_DIY_AREA:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_missing_diy_area));
                break;
            case CODE_FOUND_MISSING_MANDATORY_HRC_AREA:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_missing_hrc_area));
                break;

            case CODE_FOUND_BUT_UNKNOWN:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_unknown_code));
                break;

            case CODE_FOUND_BUT_EXCEPTION:
                showInvalidFrame();
                setGuidanceText(getString(R.string.user_guidance_internal_error));
                break;
                
            // Processing and waiting for more images still show ALL_OK while the text asks the
            // user to wait or hold still.
            case CODE_FOUND_PROCESSING_MULTI_IMAGES:
                showAllOkFrame();
                setGuidanceText(getString(R.string.user_guidance_wait_while_processing));
                break;

            case CODE_FOUND_AND_NEED_MORE_IMAGES:
                showAllOkFrame();
                setGuidanceText(getString(R.string.user_guidance_hold_still));
                break;

            case CODE_FOUND_ALL_OK:
                //fall through
            case HRC_FOUND_ONLY_DECODED:
            case CODE_FOUND_ONLY_DECODED:
                showAllOkFrame();
                setGuidanceText(getString(R.string.user_guidance_all_ok));
                break;


            // Only these no-code cases use the priority text path, and the text depends on the
            // symbol; for HRC the viewfinder status is not changed here and the viewfinder is
            // hidden after the switch.
            case NO_CODE_FOUND:
            case NO_CODE_FOUND_IMAGE_NOT_READY:
                // Any symbol not listed falls out of this switch with neither text nor frame
                // changed.
                switch (viewFinderSizeProvider.getDetectableSymbol()) {
                    case QR:
                    case DM:
                    case QR_OR_DM:
                        showNoCodeFrame();
                        setPriorityGuidanceText(getString(R.string.user_guidance_no_code));
                        break;
                    case QUARK:
                        showNoCodeFrame();
                        // For QUARK the text depends on the configured substrate.
                        setPriorityGuidanceText(getQuarkSubstrateGuidance());
                        break;
                    case HRC:
                        setPriorityGuidanceText(getString(R.string.user_guidance_no_hrc));
                        break;
                }
                break;
            // Qualifications without a case keep the current viewfinder status and only set the
            // default text.
            default:
                setGuidanceText(getString(R.string.user_guidance_default));
        }
        
        // In the case of an HRC only, the view finder is always hidden
        if(viewFinderSizeProvider.getDetectableSymbol() == DetectableSymbol.HRC) {
            // Runs after the switch, so it overrides any frame the cases above made visible.
            hideViewFinder();
        }

        // The view finder is also hidden when the provider does not want it shown
        if(!viewFinderSizeProvider.showViewFinder()) {
            // Same override when the provider disables the viewfinder, whatever the symbol.
            hideViewFinder();
        }
    }

    private void updateViewFinderSize() {
        // Skipped while the fragment is not added; a newly created view triggers the update again
        // after its first layout.
        if (!isAdded()) {
            return;
        }

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }

        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The size is read inside the runnable, so the provider's value at execution time
                // is applied.
                applyViewFinderSize(viewFinderSizeProvider.getViewFinderSize());
            }
        });
    }

    private void setGuidanceText(String text) {
        // The text changes only when the limiter allows it; before onCreateView the null view
        // makes this a no-op.
        if (userGuidanceText != null && guidanceTextChangeFrequency.changeIfAllowed(text, false)) {
            userGuidanceText.setText(text);
        }
    }

    private void setPriorityGuidanceText(String text) {
        // Differs from setGuidanceText only in passing true to changeIfAllowed; used for the
        // no-code messages.
        if (userGuidanceText != null && guidanceTextChangeFrequency.changeIfAllowed(text, true)) {
            userGuidanceText.setText(text);
        }
    }


    private void applyViewFinderSize(IntDimension viewfinderSize) {
        // The View used to draw the AbstractViewFinderView may be
        // bigger than the useful viewfinder size
        if (viewFinder.isDrawingBiggerThanUsefulViewFinder()) {
            // When a subclass returns a larger drawing size, that larger size is used below for
            // both the borders and the viewfinder view.
            viewfinderSize = viewFinder.getDrawingSizeForUsefulViewFinderSize(viewfinderSize);
        }

        layoutBorders(viewfinderSize);

        // A zero or negative width or height hides the viewfinder instead of sizing it; the
        // borders have already been laid out from that size.
        if (viewfinderSize.getWidth() > 0 && viewfinderSize.getHeight() > 0) {
            if (hasViewFinder()) {
                applyDimensionToView(viewfinderSize, viewFinder);
            }
        } else {
            hideViewFinder();
        }
    }


    private boolean hasViewFinder() {
        return viewFinder != null;
    }

    private void trackContainerSize(final View v) {
        // Reads the measured size once, after this call returns; the layout listener below then
        // keeps both fields current on every layout.
        v.post(new Runnable() {
            @Override
            public void run() {
                containerWidth = v.getMeasuredWidth();
                containerHeight = v.getMeasuredHeight();

            }
        });

        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Example: a layout with left 0, right 1080, top 0 and bottom 1920 stores 1080 by
                // 1920.
                containerWidth = right - left;
                containerHeight = bottom - top;
            }
        });
    }

    private void setDiagnosticsText(String text) {
        if (diagnosticsText != null) {
            diagnosticsText.setText(text);
        }
    }

    private void centerFrameWithOffset(int offset) {
        // Centres the frame in its parent and moves it up by offset pixels through a negative
        // translationY.
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) userGuidanceFrame.getLayoutParams();
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        userGuidanceFrame.setTranslationY(-offset);
        userGuidanceFrame.setLayoutParams(relParams);
    }

    private void positionFrameAbove(View viewAnchor) {
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) userGuidanceFrame.getLayoutParams();
        // Places the frame above the anchor; subject 0 removes the CENTER_IN_PARENT rule, and the
        // translation left by centerFrameWithOffset is reset.
        relParams.addRule(RelativeLayout.ABOVE, viewAnchor.getId());
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        userGuidanceFrame.setTranslationY(0);
        userGuidanceFrame.setLayoutParams(relParams);
    }

    private void showNoCodeFrame() {
        if (hasViewFinder()) {
            // setStatus also invalidates the viewfinder so it is redrawn with the new status.
            viewFinder.setVisibility(View.VISIBLE);
            viewFinder.setStatus(AbstractViewFinderView.Status.NO_KNOWN_CODE);
            positionFrameAbove(viewFinder);
        }
    }

    private void hideViewFinder() {
        if (hasViewFinder()) {
            viewFinder.setVisibility(View.GONE);
            // The offset is the provider's useful height, not the enlarged drawing size.
            centerFrameWithOffset(viewFinderSizeProvider.getViewFinderSize().getHeight());
        }
    }

    private void showAllOkFrame() {
        if (hasViewFinder()) {
            viewFinder.setVisibility(View.VISIBLE);
            viewFinder.setStatus(AbstractViewFinderView.Status.ALL_OK);
            positionFrameAbove(viewFinder);
        }
    }

    private void showInvalidFrame() {
        if (hasViewFinder()) {
            viewFinder.setVisibility(View.VISIBLE);
            viewFinder.setStatus(AbstractViewFinderView.Status.INVALID_FRAME);
            positionFrameAbove(viewFinder);
        }
    }

    private void showInvalidFrameForCodeTooClose() {
        // Would be nice to draw arrows pointing outside text_user_guidance if available ...
        if (hasViewFinder()) {
            viewFinder.setVisibility(View.VISIBLE);
            viewFinder.setStatus(AbstractViewFinderView.Status.INVALID_FRAME);
            positionFrameAbove(viewFinder);
        }
    }

    private void showInvalidFrameForCodeTooFar() {
        // Would be nice to draw arrows pointing outside text_user_guidance if available ...
        if (hasViewFinder()) {
            viewFinder.setVisibility(View.VISIBLE);
            viewFinder.setStatus(AbstractViewFinderView.Status.INVALID_FRAME);
            positionFrameAbove(viewFinder);
        }
    }

    private void layoutBorders(IntDimension viewFinderSize) {
        // Side borders take half the space beside the viewfinder, rounded up, and top and bottom
        // borders span what is left between them; horizontalBorderHeight is used as their width.
        // Example: container 1080x1920 and viewfinder 601x400 give side width ceil(479/2)=240,
        // top/bottom height ceil(1520/2)=760 and top/bottom width 1080-480=600.
        int horizontalBorderWidth = (int) Math.ceil((containerWidth - viewFinderSize.getWidth()) / 2f);
        int verticalBorderHeight = (int) Math.ceil((containerHeight - viewFinderSize.getHeight()) / 2f);
        int horizontalBorderHeight = containerWidth - 2 * horizontalBorderWidth;

        // Layout params are changed in place, so requestLayout below is what makes them take
        // effect; it is skipped while isInLayout() returns true.
        viewFinderLeftBorder.getLayoutParams().width = horizontalBorderWidth;
        viewFinderRightBorder.getLayoutParams().width = horizontalBorderWidth;
        viewFinderTopBorder.getLayoutParams().width = horizontalBorderHeight;
        viewFinderBottomBorder.getLayoutParams().width = horizontalBorderHeight;

        viewFinderTopBorder.getLayoutParams().height = verticalBorderHeight;
        viewFinderBottomBorder.getLayoutParams().height = verticalBorderHeight;

        if (!isInLayout()) {
            viewFinderLeftBorder.requestLayout();
            viewFinderRightBorder.requestLayout();
            viewFinderTopBorder.requestLayout();
            viewFinderBottomBorder.requestLayout();
        }
    }

    private void applyDimensionToView(IntDimension dimension, View v) {
        // Same in-place change followed by a conditional requestLayout as in layoutBorders.
        v.getLayoutParams().width = dimension.getWidth();
        v.getLayoutParams().height = dimension.getHeight();
        if (!isInLayout()) {
            v.requestLayout();
        }
    }

    private String getQuarkSubstrateGuidance() {

        // Reads the substrate from the global QuarkParametersDelegate singleton; any other
        // substrate yields an empty guidance string.
        switch (QuarkParametersDelegate.INSTANCE.getQuarkSubstrate()) {
            case QUARK_ON_SMALL_CAP:
                return getString(R.string.user_guidance_no_quark_cap);
            case QUARK_ON_CLEAR_SURFACE:
                return getString(R.string.user_guidance_no_quark_clear_surface);
            default:
                return "";
        }
    }

}
