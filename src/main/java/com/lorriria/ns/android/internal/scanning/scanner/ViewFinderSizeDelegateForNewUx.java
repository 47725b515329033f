/*
 * Computes the on-screen viewfinder size and the per-frame symbol region of interest. Lengths in
 * camera-frame pixels are mapped to view pixels using the latest landscape frame size, which is
 * persisted, and the view size, falling back to the display size. QUARK and HRC symbols use
 * dedicated helpers. Other symbols widen a side length by the symbol width ratio, clamp it to a
 * share of the display width and enlarge it by ten percent. A detected stamp animates that side
 * toward a stamp-specific size on a Timer, and a reset task restores the default; each change
 * notifies the listener.
 */
package com.lorriria.ns.android.internal.scanning.scanner;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.lorriria.ns.android.api.scanning.DetectableSymbol;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.parameters.NSPersistedConfigProvider;
import com.lorriria.ns.android.internal.scanning.ui.ViewFinderSizeProvider;
import com.lorriria.ns.geometry.GeometryHelpers;
import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.validating.stamp.NSProject;

import java.util.Timer;
import java.util.TimerTask;

class ViewFinderSizeDelegateForNewUx implements ViewFinderSizeProvider, SymbolRoiDelegate {

    /**
     * Chooses which side of a width and height pair serves as the reference. The constant below
     * fixes it to SMALLEST, while the switches keep a BIGGEST branch.
     */
    public enum ReferenceDimension {
        BIGGEST {
            @Override
            int getReferenceDimension(int width, int height) {
                return Math.max(width, height);
            }
        },
        SMALLEST {
            @Override
            int getReferenceDimension(int width, int height) {
                return Math.min(width, height);
            }
        };

        abstract int getReferenceDimension(int width, int height);
    }

    private static final ReferenceDimension referenceDimension = ReferenceDimension.SMALLEST;
    private final IntDimension referenceSize;
    private final NSPersistedConfigProvider configProvider;
    private final NSScannerView scannerView;
    /**
     * ROI side in frame pixels, taken from the constructor's project and fixed at construction.
     */
    private final int frameRoiSize;

    private ViewFinderSizeListener listener;
    private int defaultViewFinderSize;
    private float symbolWidthRatio;
    private DetectableSymbol symbol;
    private boolean doingAntiDiyCheck;

    private Stamp currentStamp = null;
    /**
     * Side length in view pixels before the symbol ratio, clamping and compact halving are
     * applied. It is set from the default, the stamp target and each animation step.
     */
    private int currentViewFinderSize;
    private boolean compact;
    /**
     * Six sizes that ViewFinderAnimationTask steps through; animationStep is the index of the next
     * one.
     */
    private int[] animationSteps = null;
    private int animationStep = 0;
    private Timer animationTimer;
    private Timer resetTimer;
    /**
     * Longer side stored as width. A zero side hides the viewfinder and makes the reference and
     * QUARK ROI lengths 0.
     */
    private IntDimension landscapeFrameSize;
    private NSProject project;

    ViewFinderSizeDelegateForNewUx(final Context context,
                                   final DetectableSymbol detectableSymbol,
                                   final NSProject project,
                                   final boolean doingAntiDiyCheck,
                                   final boolean compact,
                                   final NSScannerView scannerView) {
        // configure runs while listener is still null, so its notification does nothing here.
        configure(detectableSymbol, project, doingAntiDiyCheck, compact);
        this.scannerView = scannerView;
        this.frameRoiSize = project.getAcquisitionConfig().getFrameRoiSize();
        this.configProvider = NSPersistedConfigProvider.getInstance(context);
        // referenceSize and landscapeFrameSize must be set before the default size is computed
        // below, because both feed into it.
        referenceSize = getDisplaySize(context);
        landscapeFrameSize = configProvider.getLatestFrameLandscapeDimension();

        if (compact) {
            // Compact mode ignores the frame size and uses a third of the view's reference side,
            // for example 1080 / 3 = 360. getCurrentViewFinderSize halves this again.
            this.defaultViewFinderSize  = getReferenceSideLength() / 3;
        } else {
            this.defaultViewFinderSize = computeDefaultViewFinderSize(frameRoiSize);
        }
        currentViewFinderSize = defaultViewFinderSize;
    }

    private int getFrameWidth(){
        return landscapeFrameSize.getWidth();
    }

    /**
     * Returns how many frame pixels span the view's reference side, comparing the view's
     * width/height ratio with the frame's height/width ratio. Example with SMALLEST and a 1920 x
     * 1080 frame (ratio 0.5625): a 1080 x 2400 view (ratio 0.45) gives round(1920 × 0.45) = 864,
     * while a 1080 x 1500 view (ratio 0.72) gives the frame height, 1080.
     */
    private int getFrameSizeForReference() {
        if (landscapeFrameSize.getWidth() == 0){
            return 0;
        }
        IntDimension frameSize = getFrameSize();
        final float dstRatio = frameSize.getWidth() / (float) frameSize.getHeight();
        final float srcRatio = landscapeFrameSize.getHeight() / (float) landscapeFrameSize.getWidth();

        switch (referenceDimension) {
            case BIGGEST: {
                if (dstRatio <= srcRatio) {
                    return getFrameWidth();
                }else{
                    return Math.round(getFrameWidth()/dstRatio);
                }
            }
            case SMALLEST:
                if (dstRatio <= srcRatio) {
                    return Math.round(getFrameWidth()*dstRatio);
                }else{
                    return getFrameHeight();
                }
            default:
                throw new IllegalStateException("Unexpected value of referenceDimension : " + referenceDimension);
        }
    }

    private int getFrameHeight(){
        return landscapeFrameSize.getHeight();
    }

    /**
     * Same computation as the SMALLEST branch above, except that a view fully on screen always
     * gets the frame height.
     */
    private int getQuarkRoiSize(){
        if (landscapeFrameSize.getWidth() == 0){
            return 0;
        }
        IntDimension frameSize = getFrameSize();
        final float dstRatio = frameSize.getWidth() / (float) frameSize.getHeight();
        final float srcRatio = landscapeFrameSize.getHeight() / (float) landscapeFrameSize.getWidth();

        if (scannerView.isFullyOnScreen()){
            return getFrameHeight();
        }

        if (dstRatio <= srcRatio) {
            return Math.round(getFrameWidth()*dstRatio);
        }else{
            return getFrameHeight();
        }
    }

    private float getMaxViewFinderPercent() {
        return InternalCustomization.getMaxViewFinderSizeInPercentOfSmallestDimension();
    }

    private int getDisplayWidth() {
        return referenceSize.getWidth();
    }

    /**
     * Height is the view height divided by OcrRoiTool's proportion. Width is that height times the
     * OCR ROI's height-to-width ratio, or half the view width when that ROI has no width.
     */
    private IntDimension getHrcViewFinderSize() {
        if (!showViewFinder()) {
            return new IntDimension(0, 0);
        }

        final IntRectangle ocrRoi = OcrRoiTool.INSTANCE.getOcrRoi(getFrameWidth(), getFrameHeight());
        int h = getCurrentHeight() / OcrRoiTool.proportionOfScreenHeight;
        int w;
        if (ocrRoi.getWidth() > 0) {
            w = (h * ocrRoi.getHeight()) / ocrRoi.getWidth();
        } else {
            w = getCurrentWidth() / 2;
        }
        return new IntDimension(w, h);
    }

    private IntDimension getQuarkViewFinderSize() {
        if (!showViewFinder()) {
            return new IntDimension(0, 0);
        }
        QuarkParametersDelegate quarkParameters = QuarkParametersDelegate.INSTANCE;
        // Driven by the display's shorter side, not by the view size.
        int width = quarkParameters.getVisorSquareSizeInImage(getDisplayWidth());
        int height = quarkParameters.getVisorHeightForWidth(width);
        return new IntDimension(width, height);
    }

    private int getCurrentViewFinderSize() {
        if (!showViewFinder()) {
            return 0;
        }
        return compact ? (currentViewFinderSize / 2) : currentViewFinderSize;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onViewFinderChanged();
        }
    }

    @Override
    public DetectableSymbol getDetectableSymbol() {
        return symbol;
    }

    @Override
    public Float getImagePixelsPerMillimeters(int width, int height) {
        if (this.symbol == DetectableSymbol.QUARK) {
            QuarkParametersDelegate quarkParameters = QuarkParametersDelegate.INSTANCE;
            return quarkParameters.getImagePixelsPerMillimeters(getQuarkRoiSize());
        }
        return null;
    }

    /**
     * QUARK delegates to its parameters helper. DM gets a centered full rectangle of height
     * frameRoiSize, and any other symbol a centered square of width frameRoiSize.
     */
    @Override
    public IntRectangle getSymbolRoi(int width, int height) {
        switch (symbol) {
            case QUARK:
                return QuarkParametersDelegate.INSTANCE.getSymbolRoi(project.getDecodingConfig(), width, height, getQuarkRoiSize());
            case DM:
                return GeometryHelpers.getRectangleCenteredRoiFullWithGivenHeight(width, height, frameRoiSize);
            default:
                return GeometryHelpers.getSquareCenteredRoiWithGivenWidth(width, height, frameRoiSize);
        }
    }

    @Override
    public IntDimension getViewFinderSize() {
        switch(symbol) {
            case HRC:
                return getHrcViewFinderSize();
            case QUARK:
                return getQuarkViewFinderSize();
            default:
                // For example, a side of 500 with ratio 1 gives 500 x 500, which becomes 550 x 550
                // after enlargement.
                return enlargeBy10Percent(clampViewFinderDimension(getCurrentViewFinderSize()));
        }
    }

    @Override
    public Boolean isRoiAlignedWithSymbol() {
        if (this.symbol == DetectableSymbol.QUARK) {
            return QuarkParametersDelegate.INSTANCE.isRoiAlignedWithSymbol();
        }
        return false;
    }

    void setScaleFactor(float scalew) {
        //NOP
    }

    /**
     * Does nothing in compact mode or while a reset is already pending. The reset fires at once
     * when no stamp is set, and otherwise after 4000 ms.
     */
    void scheduleResetAnimation() {
        if (compact) {
            return;
        }

        if (resetTimer == null) {
            resetTimer = new Timer();
            resetTimer.schedule(new ViewFinderResetTask(), currentStamp == null ? 0 : 4000);
        }
    }

    @Override
    public void setListener(ViewFinderSizeListener listener) {
        this.listener = listener;
        // Notifies straight away so the new listener picks up the current size.
        notifyListener();
    }

    @Override
    public boolean showViewFinder() {
        return landscapeFrameSize.getWidth() > 0 && landscapeFrameSize.getHeight() > 0;
    }

    /**
     * Width is the side times the symbol ratio. If that exceeds the allowed percent of the display
     * width, the width is capped and the height recomputed to keep the ratio. Example: ratio 1.5,
     * side 800, display width 1080 and cap 80: w = 1200 is 111 percent, so w = 864 and h = 576.
     */
    private IntDimension clampViewFinderDimension(int sideLength) {
        int w = Math.round(symbolWidthRatio * sideLength);
        int h = sideLength;
        if (w * 100.f / getDisplayWidth() > getMaxViewFinderPercent()) {
            w = Math.round(getDisplayWidth() * getMaxViewFinderPercent() / 100.f);
            h = Math.round(w / symbolWidthRatio);
        }
        return new IntDimension(w, h);
    }

    private int getCurrentHeight(){
       return getFrameSize().getHeight();
    }

    private IntDimension getFrameSize() {
        IntDimension size = scannerView.getSize();
        return (size == null) ? referenceSize : size;
    }

    /**
     * SMALLEST uses the view width and BIGGEST the view height, without comparing the two.
     */
    private int getReferenceSideLength(){
        switch (referenceDimension) {
            case BIGGEST:
                return getCurrentHeight();
            case SMALLEST:
                return getCurrentWidth();
            default:
                throw new IllegalStateException("Unexpected value of referenceDimension : " + referenceDimension);
        }
    }

    private int getCurrentWidth(){
        return getFrameSize().getWidth();
    }

    private IntDimension getDisplaySize(final Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            final Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            // Shorter side first, so the width is the short side in either orientation; returns
            // (0, 0) when no WindowManager is available.
            return new IntDimension(Math.min(size.x, size.y), Math.max(size.x, size.y));
        }
        return new IntDimension(0, 0);
    }

    void setLandscapeFrameSize(IntDimension size){
        // Only a changed size is persisted and recomputes the default. currentViewFinderSize is
        // left alone until ViewFinderResetTask copies the new default.
        if (!landscapeFrameSize.equals(size)) {
            landscapeFrameSize = size;
            configProvider.setLatestFrameLandscapeDimension(size);
            defaultViewFinderSize = computeDefaultViewFinderSize(frameRoiSize);
            notifyListener();
        }
    }

    /**
     * Maps an ROI length in frame pixels to view pixels, for example 400 × 1080 / 864 = 500, with
     * integer truncation. Returns 0 while no frame size is known.
     */
    int computeDefaultViewFinderSize(int defaultRoiWidth) {
        final int displayReference = getFrameSizeForReference();
        if (displayReference > 0) {
            return defaultRoiWidth * getReferenceSideLength() / displayReference;
        }
        return 0;
    }

    private void cancelResetTimer() {
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
    }

    void configure(final DetectableSymbol detectableSymbol,
                   final NSProject project,
                   final boolean doingAntiDiyCheck,
                   final boolean compact) {
        this.symbol = detectableSymbol;
        this.project = project;
        this.symbolWidthRatio =
                project.getMaxSymbolWidthInProportionOfHeight(detectableSymbol.asSymbolTypesSet());
        this.doingAntiDiyCheck = doingAntiDiyCheck;
        this.compact = compact;
        notifyListener();
    }

    /**
     * Integer arithmetic truncates, so for example 333 becomes 366.
     */
    private IntDimension enlargeBy10Percent(IntDimension dim) {
        return new IntDimension(110 * dim.getWidth() / 100, 110 * dim.getHeight() / 100);
    }

    /**
     * Acts only outside compact mode, for a known stamp that has a validator configuration, and
     * only when its name differs from the current stamp. Repeated detections of the same stamp
     * therefore do not restart the animation.
     */
    void onStampDetected(final String stampAuthAsString) {
        if (compact) {
            return;
        }

        final Stamp newStamp = project.getStampProvider().getStamp(stampAuthAsString);
        if (newStamp != null && newStamp.getValidatorConfiguration() != null) {
            if (currentStamp == null || !currentStamp.getName().equals(newStamp.getName())) {
                cancelResetTimer();
                cancelAnimationTimer();
                final int startViewfinderSize = currentViewFinderSize;

                // The target is the stamp symbol's reference side times the minimum module size,
                // mapped to view pixels the same way as in computeDefaultViewFinderSize.
                final int moduleSize = newStamp.getValidatorConfiguration().getSymbolValidation().getModuleSizeCheck().getResultantMinModuleSize(doingAntiDiyCheck);
                final int symbolWidth = referenceDimension.getReferenceDimension(newStamp.getSymbolDimensions().getWidth(),
                                                                                 newStamp.getSymbolDimensions().getHeight()) * moduleSize;
                final int displayReference = getFrameSizeForReference();
                final int newViewFinderSize = displayReference > 0 ? symbolWidth * getReferenceSideLength() / displayReference : 0;

                currentViewFinderSize = newViewFinderSize;
                // Integer step over six entries, with the last entry forced to the target to
                // absorb truncation. From 500 to 560 the step is 10, giving 510 to 560; from 500
                // to 503 the step is 0, giving 500 five times and then 503.
                final int step = (newViewFinderSize - startViewfinderSize) / 6;
                animationSteps = new int[6];
                animationSteps[0] = startViewfinderSize + step;
                for (int i = 1; i < 6; i++) {
                    animationSteps[i] = animationSteps[i - 1] + step;
                }
                animationSteps[5] = currentViewFinderSize;

                animationStep = 0;
                currentStamp = newStamp;
                animationTimer = new Timer();
                // Ticks every 100 ms starting at once, and each tick overwrites
                // currentViewFinderSize with the next step.
                animationTimer.schedule(new ViewFinderAnimationTask(animationTimer), 0, 100);
            }
        }
    }

    private void cancelAnimationTimer() {
        if (animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
    }

    /**
     * Restores the default size and drops the current stamp, so the next detection animates even
     * for the same stamp. It also clears resetTimer so scheduleResetAnimation can arm a new one.
     */
    private class ViewFinderResetTask extends TimerTask {

        ViewFinderResetTask() {
        }

        @Override
        public void run() {
            cancelAnimationTimer();
            currentStamp = null;
            currentViewFinderSize = defaultViewFinderSize;
            notifyListener();
            resetTimer = null;
        }
    }

    /**
     * Applies one precomputed step per tick and cancels the timer it was constructed with after
     * the last step.
     */
    private class ViewFinderAnimationTask extends TimerTask {

        private final Timer timer;

        ViewFinderAnimationTask(final Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            currentViewFinderSize = animationSteps[animationStep++];
            // After the entry at index 5, animationStep reaches 6, which ends the animation.
            if (animationStep > animationSteps.length - 1) {
                timer.cancel();
            }
            notifyListener();
        }
    }
}
