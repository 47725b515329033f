/*
 * Draws the QUARK viewfinder guide, choosing its shape from the substrate held by
 * QuarkParametersDelegate.INSTANCE: a rectangle over the whole view for a clear surface, a circle
 * for a small cap. When QuarkUICustomizationImpl.INSTANCE supplies a viewfinder customization,
 * that object draws instead, and its visor ratio sets how much larger the drawing is than the
 * useful scan area. Both singletons are read again on every draw and size query, so a change to
 * either shows on the next call.
 */
package com.lorriria.ns.android.internal.scanning.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.lorriria.ns.android.api.scanning.QuarkSubstrate;
import com.lorriria.ns.android.api.scanning.ui.QuarkViewFinderCustomization;
import com.lorriria.ns.android.internal.scanning.scanner.QuarkParametersDelegate;
import com.lorriria.ns.geometry.IntDimension;

/**
 * View showing the user where to place the camera so it captures a QUARK code.
 */
public class QuarkViewFinderView extends AbstractViewFinderView {

    /**
     * Stroke width of the circular frame, also used to shrink its radius so the outline fits
     * inside the view.
     */
    protected static final float QUARK_VIEW_FINDER_LINE_WIDTH = 10f;

    @Override
    protected float getViewFinderLineWidth() {
        return QUARK_VIEW_FINDER_LINE_WIDTH;
    }

    public QuarkViewFinderView(Context context) {
        super(context);
    }

    public QuarkViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuarkViewFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuarkViewFinderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The circle is sized from the view height: for a height of 400 the centre is at y 200 and the
     * radius is 200 - 10 / 2 = 195. Android centres a stroke on the outline, so the half-width
     * inset keeps a 10-wide stroke within the top and bottom edges.
     */
    private void drawCircleFrame(Canvas canvas, int width, int height, Status status) {

        Paint paint = makePaint(status);
        float radius = height / 2f;
        canvas.drawCircle(width / 2f, radius, radius - getViewFinderLineWidth() / 2f, paint);
    }

    /**
     * Covers the full view bounds with the status paint.
     */
    private void drawFilledRect(Canvas canvas, int width, int height, Status status) {

        Paint paint = makePaint(status);
        canvas.drawRect(0, 0, width, height, paint);
    }

    /**
     * Only the clear-surface and small-cap substrates draw anything; any other value leaves the
     * canvas untouched.
     */
    private void drawForSubstrate(Canvas canvas, int width, int height, QuarkSubstrate quarkSubstrate, Status status) {

        switch (quarkSubstrate) {
            case QUARK_ON_CLEAR_SURFACE:
                drawFilledRect(canvas, width, height, status);
                break;
            case QUARK_ON_SMALL_CAP:
                drawCircleFrame(canvas, width, height, status);
                break;
            default:
                break;
        }
    }

    /**
     * A customization replaces the built-in drawing entirely and is given the public API form of
     * the status rather than the internal Status.
     */
    @Override
    protected void doDraw(Canvas canvas, Status status) {

        QuarkViewFinderCustomization quarkViewFinderCustomization = QuarkUICustomizationImpl.INSTANCE.getQuarkViewFinderCustomization();

        if (quarkViewFinderCustomization != null) {
            quarkViewFinderCustomization.drawViewFinder(canvas, getWidth(), getHeight(), QuarkParametersDelegate.INSTANCE.getQuarkSubstrate(), status.getApiScanningStatus());
        } else {
            drawForSubstrate(canvas, getWidth(), getHeight(), QuarkParametersDelegate.INSTANCE.getQuarkSubstrate(), status);
        }
    }

    /**
     * The ratio is the share of the canvas the visible visor occupies, so dividing by it enlarges
     * the drawing: a 300x200 useful area with ratio 0.5 becomes 600x400. With no customization, or
     * a ratio of exactly 1, the given instance itself is returned.
     */
    @Override
    public IntDimension getDrawingSizeForUsefulViewFinderSize(IntDimension usefulScannableViewFinder) {

        QuarkViewFinderCustomization quarkViewFinderCustomization = QuarkUICustomizationImpl.INSTANCE.getQuarkViewFinderCustomization();

        if (quarkViewFinderCustomization != null && quarkViewFinderCustomization.getActualVisorSizeRatioOfFullCanvas(QuarkParametersDelegate.INSTANCE.getQuarkSubstrate()) != 1f) {

            float ratio = quarkViewFinderCustomization.getActualVisorSizeRatioOfFullCanvas(QuarkParametersDelegate.INSTANCE.getQuarkSubstrate());

            return new IntDimension(
                    Math.round(usefulScannableViewFinder.getWidth() / ratio),
                    Math.round(usefulScannableViewFinder.getHeight() / ratio));

        } else {
            return usefulScannableViewFinder;
        }
    }


    /**
     * Uses the same condition as getDrawingSizeForUsefulViewFinderSize, so it is true exactly when
     * that method enlarges the size.
     */
    @Override
    public boolean isDrawingBiggerThanUsefulViewFinder() {

        boolean result;

        QuarkViewFinderCustomization quarkViewFinderCustomization = QuarkUICustomizationImpl.INSTANCE.getQuarkViewFinderCustomization();

        if (quarkViewFinderCustomization != null && quarkViewFinderCustomization.getActualVisorSizeRatioOfFullCanvas(QuarkParametersDelegate.INSTANCE.getQuarkSubstrate()) != 1f) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
