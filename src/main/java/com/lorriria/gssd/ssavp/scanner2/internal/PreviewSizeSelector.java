package com.lorriria.gssd.ssavp.scanner2.internal;

import android.util.Size;
import android.view.Surface;

import androidx.fragment.app.FragmentActivity;

import com.lorriria.ssavp.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Selects the camera preview size that best fits the frame and view finder.
 */
class PreviewSizeSelector {
    private static final String TAG = "b";

    private final FragmentActivity activity;
    private final boolean matchAspectRatio;
    private final boolean useFrameSizeAsTargetAspectRatio;

    PreviewSizeSelector(FragmentActivity activity, boolean matchAspectRatio, boolean useFrameSizeAsTargetAspectRatio) {
        this.activity = activity;
        this.matchAspectRatio = matchAspectRatio;
        this.useFrameSizeAsTargetAspectRatio = useFrameSizeAsTargetAspectRatio;
    }

    /**
     * Ratio is height over width, so 1080x1920 gives 1.78 while 1920x1080 gives 0.5625;
     * orientation of the Size matters.
     */
    private float aspectRatio(Size size) {
        return (float) size.getHeight() / size.getWidth();
    }

    /**
     * One of the final preview dimensions must be "bigger" or as large than the selected frame dimension.
     * The other one (depending on aspect ratio) can be smaller
     */
    private Size selectBiggerInOneDimension(Size[] previewSizes, Size frameSize, Size maxPreviewSize, Size targetAspectRatio) {

        List<Size> bigEnough = new ArrayList<>();
        List<Size> smaller = new ArrayList<>();


		/*
         * Look at each size and:
		 * - Discard if one dimension is greater that max allowed
		 * - Discard if aspect ratio doesnt match what we want
		 * - sort by surface if one dimension is bigger than the frame
		 * - sort by surface  if one dimension is smaller than the frame
		 */
        for (Size size : previewSizes) {

            // Computed even when aspect matching is off, so the log lines can still report whether
            // a size would have matched.
            final boolean matchAspectRatio = aspectRatioWithinTolerance(size, targetAspectRatio, 0.1f);

            // A size is eligible only if it fits inside the maximum on both axes and, when aspect
            // matching is on, its ratio is within tolerance.
            if (fitsWithin(maxPreviewSize, size)
                    && (matchAspectRatio || !this.matchAspectRatio)) {
                // Despite the method name, a size lands here only when it covers the frame on both
                // width and height; any shortfall on either axis sends it to the smaller list.
                if (fitsWithin(size, frameSize)) {
                    Logger.v(TAG, size + " (" + aspectRatio(size) + ")" + " selecting preview ToBeBiggerInOneDimension ->OK bigger than or equal to available space, does match target aspect ratio" + (this.matchAspectRatio ? "" : "(fyi but ignored)") + "? = " + matchAspectRatio);
                    bigEnough.add(size);
                } else {
                    Logger.v(TAG, size + " (" + aspectRatio(size) + ")" + " selecting preview ToBeBiggerInOneDimension ->smaller than available space, does match target aspect ratio "
                            + (this.matchAspectRatio ? "" : "(fyi but ignored)") + "? = " + matchAspectRatio);
                    smaller.add(size);
                }

            } else {
                Logger.v(TAG, size + " (" + aspectRatio(size) + ") "
                        + " selecting preview ToBeBiggerInOneDimension ->not considered because bigger than max (" + maxPreviewSize
                        + "), does match aspectRatio " + (this.matchAspectRatio ? "" : "(fyi but ignored)") + "=" + matchAspectRatio);
            }
        }
        // Prefer the smallest size that covers the frame, otherwise the largest size below it, so
        // the preview stays as close to the frame as possible.
        if (bigEnough.size() > 0) {
            Logger.v(TAG, "We pick the smallest of those eligible which are bigger than view");
            return Collections.min(bigEnough, new AreaComparator());
        } else if (smaller.size() > 0) {
            Logger.v(TAG, "We pick the largest of those eligible which are smaller than view");
            return Collections.max(smaller, new AreaComparator());
        } else {
            Logger.e(TAG, "Couldn't find any suitable preview size");
            // Fallback when nothing qualifies; throws if previewSizes is empty.
            return previewSizes[0];
        }
    }

    /**
     * Returns true when the display rotation and the camera sensor orientation differ by 90
     * degrees, meaning width and height must be swapped. Orientations other than 0, 90, 180 and
     * 270 give false.
     */
    private boolean isRotatedNinety(float cameraOrientation, int rotation) {
        boolean rotatedNinety = false;
        switch (rotation) {

            case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                rotatedNinety = cameraOrientation == 0 || cameraOrientation == 180;
                break;
            case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                rotatedNinety = cameraOrientation == 90 || cameraOrientation == 270;
                break;
            default:
                // An unknown rotation is logged and treated as not rotated.
                Logger.e(TAG, "Display rotation is invalid: " + rotation);
        }
        return rotatedNinety;

    }


    /**
     * True only when the first size is at least as large as the second on both axes; equal sizes
     * fit.
     */
    private boolean fitsWithin(Size bigWindowSize, Size smallWindowSize) {
        return bigWindowSize.getWidth() >= smallWindowSize.getWidth() && bigWindowSize.getHeight() >= smallWindowSize.getHeight();
    }

    /**
     * One-sided check: the window ratio may exceed the target by up to the tolerance but never
     * fall below it. With target 0.5625, a ratio of 0.6 passes and 0.55 fails.
     */
    private boolean aspectRatioWithinTolerance(Size windowSize, Size aspectRatio, float tolerance) {
        float windowAspectRatio = aspectRatio(windowSize);
        float targetAspectRatio = aspectRatio(aspectRatio);

        float difference = windowAspectRatio - targetAspectRatio;
        return (difference >= 0f && difference <= tolerance);
    }

    /**
     * Sizes larger than the max are skipped as in the other strategy, but here an exact match on
     * the short side returns at once, so earlier entries in previewSizes win ties.
     */
    private Size selectFullyOnScreen(Size[] previewSizes, Size frameSize, Size maxPreviewSize, Size targetAspectRatio) {


        List<Size> bigEnough = new ArrayList<>();
        List<Size> smaller = new ArrayList<>();

		/*
         * Look at each size and:
		 * - Discard if aspect ratio doesnt match what we want
		 * - If equal small dimension: return it immediately
		 * - sort by surface if one dimension is bigger than the frame
		 * - sort by surface  if one dimension is smaller than the frame
		 */
        for (Size size : previewSizes) {
            Logger.v(TAG, "" + size);
            if (!fitsWithin(maxPreviewSize, size)) {
                continue;
            }
            final boolean matchAspectRatio = aspectRatioWithinTolerance(size, targetAspectRatio, 0.1f);
            // With aspect matching off, every size goes to the else branch below, which applies
            // the same classification without the ratio check.
            if (this.matchAspectRatio && matchAspectRatio) {
                if (hasEqualMinDimension(size, frameSize)) {
                    Logger.v(TAG, size + " (" + aspectRatio(size) + ") " + " selecting preview ToBeFullyOnScreen -> OK, selected immediately because small dimension equals available space");
                    return size;
                } else if (isBiggerInEitherDimension(size, frameSize)) {
                    Logger.v(TAG, size + " (" + aspectRatio(size) + ")" + " selecting preview ToBeFullyOnScreen ->OK bigger than or equal to available space, does match target aspect ratio"
                            + (this.matchAspectRatio ? "" : "(fyi but ignored)") + "? = " + matchAspectRatio);
                    bigEnough.add(size);
                } else {
                    Logger.v(TAG, size + " (" + aspectRatio(size) + ")" + " selecting preview ToBeFullyOnScreen ->smaller than available space, does match target aspect ratio "
                            + (this.matchAspectRatio ? "" : "(fyi but ignored)") + "? = " + matchAspectRatio);
                    smaller.add(size);
                }

            } else {
                if (this.matchAspectRatio) {
                    Logger.v(TAG, size + " (" + aspectRatio(size) + ") " + " selecting preview ToBeFullyOnScreen  without aspect ratio->not considered because does not match wanted aspectRatio ");
                } else if (hasEqualMinDimension(size, frameSize)) {
                    // Same immediate return as above, taken when aspect matching is off.
                    return size;
                } else if (isBiggerInEitherDimension(size, frameSize)) {
                    Logger.v(TAG, size + " (" + aspectRatio(size) + ")" + " selecting preview ToBeFullyOnScreen without aspect ratio  ->OK bigger than or equal to available space, does match target aspect ratio"
                            + (this.matchAspectRatio ? "" : "(fyi but ignored)") + "? = " + matchAspectRatio);
                    bigEnough.add(size);
                } else {
                    Logger.v(TAG, size + " (" + aspectRatio(size) + ")" + " selecting preview ToBeFullyOnScreen  without aspect ratio ->smaller than available space, does match target aspect ratio "
                            + (this.matchAspectRatio ? "" : "(fyi but ignored)") + "? = " + matchAspectRatio);
                    smaller.add(size);
                }
            }
        }
        if (bigEnough.size() > 0) {
            Logger.v(TAG, "We pick the smallest of those eligible which are bigger than view");
            return Collections.min(bigEnough, new AreaComparator());
        } else if (smaller.size() > 0) {
            Logger.v(TAG, "We pick the largest of those eligible which are smaller than view");
            return Collections.max(smaller, new AreaComparator());
        } else {
            Logger.e(TAG, "Couldn't find any suitable preview size");
            // Fallback when nothing qualifies; throws if previewSizes is empty.
            return previewSizes[0];
        }
    }

    /**
     * Uses OR: a size passes if either its width or its height reaches the frame's.
     */
    private boolean isBiggerInEitherDimension(Size windowSize, Size smallWindowSize) {
        return windowSize.getWidth() >= smallWindowSize.getWidth() || windowSize.getHeight() >= smallWindowSize.getHeight();
    }

    /**
     * Compares the shorter sides regardless of orientation, so 1080x1920 and 1920x1080 match.
     */
    private boolean hasEqualMinDimension(Size windowSize, Size smallWindowSize) {
        return Math.min(windowSize.getWidth(), windowSize.getHeight()) == Math.min(smallWindowSize.getWidth(), smallWindowSize.getHeight());
    }


    /**
     * Selects the best preview size among the available ones
     *
     * @param previewSizes              List of sizes that we will choose from
     * @param frameSize                 The frame size we want to grab
     * @param cameraOrientation         This is the angle (0,90,180,270) that the image from the camera should be rotated to be considered "view straight"
     * @param viewFinderSize            The size of the view
     * @param selectOnlyFullyVisibleIds If set, the view finder size is the maximum accepted size and sizes fully on screen are preferred
     */
    Size selectBestPreviewSize(Size[] previewSizes, Size frameSize, int cameraOrientation, Size viewFinderSize, boolean selectOnlyFullyVisibleIds) {

        // swap the frame dimensions when the camera is rotated relative to the display
        if (isRotatedNinety(cameraOrientation, activity.getWindowManager().getDefaultDisplay().getRotation())) {
            // Frame is swapped before the max size and target ratio are derived, so both use
            // display-oriented dimensions.
            frameSize = new Size(frameSize.getHeight(), frameSize.getWidth());
        }

        // what is the maximum size we will accept
        Size maxPreviewSize;
        if (selectOnlyFullyVisibleIds) {
            maxPreviewSize = viewFinderSize;
        } else {
            // Caps the preview at 1920x1080 and also at the frame, e.g. a 3000x1000 frame gives a
            // max of 1920x1000.
            maxPreviewSize = new Size(Math.min(1920, frameSize.getWidth()),
                    Math.min(1080, frameSize.getHeight()));
        }

        // Despite the flag's name, true takes the ratio from the view finder and false takes it
        // from the possibly swapped frame.
        Size targetAspectRatio;
        if (useFrameSizeAsTargetAspectRatio) {
            targetAspectRatio = new Size(viewFinderSize.getWidth(), viewFinderSize.getHeight());
        } else {
            targetAspectRatio = new Size(frameSize.getWidth(), frameSize.getHeight());
        }

        Logger.v(TAG, "SelectBestPreviewSize,  useFrameSizeAsTargetAspectRatio=" + useFrameSizeAsTargetAspectRatio + ", => targetAspectRatio= "+ targetAspectRatio);

        //selectFullyOnScreen means that both dimension (because of rotation) will fit into view
        if (selectOnlyFullyVisibleIds) {
            return selectFullyOnScreen(previewSizes, frameSize, maxPreviewSize, targetAspectRatio);
        } else {
            //one of the "dimension" will fit into view, the other will be sampled
            return selectBiggerInOneDimension(previewSizes, frameSize, maxPreviewSize, targetAspectRatio);
        }
    }
}
