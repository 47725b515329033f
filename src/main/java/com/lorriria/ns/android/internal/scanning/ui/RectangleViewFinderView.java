/*
 * Draws a rectangular viewfinder as four L-shaped corner marks at the edges of the view. Because
 * the marks sit on the view edges, it reports a drawing the same size as the useful scan area.
 */
package com.lorriria.ns.android.internal.scanning.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.lorriria.ns.geometry.IntDimension;

public class RectangleViewFinderView extends AbstractViewFinderView {

    public RectangleViewFinderView(Context context) {
        super(context);
    }

    public RectangleViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleViewFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RectangleViewFinderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Draws two segments that meet at (middleX, middleY), the corner point of one L-shaped mark.
     */
    private void drawCornerLines(Canvas canvas, Paint paint, float startX1, float startY1, float middleX, float middleY, float endX1, float endY1) {

        canvas.drawLine(startX1, startY1, middleX, middleY, paint);
        canvas.drawLine(middleX, middleY, endX1, endY1, paint);
    }

    @Override
    protected void doDraw(Canvas canvas, Status status) {
        // The paint is built from getStatus() rather than from the status argument.
        Paint paint = makePaint(getStatus());

        // Each arm runs 70 pixels from its corner, so on a view less than 140 pixels wide or high
        // the arms of opposite corners overlap.
        final int endPadLenght = 70;
        // Top-left mark: from (0, 70) up to (0, 0), then right to (70, 0); the other three calls
        // mirror this against the right and bottom edges.
        drawCornerLines(canvas, paint, 0, endPadLenght, 0, 0, endPadLenght, 0);
        drawCornerLines(canvas, paint, 0, getHeight() - endPadLenght, 0, getHeight(), endPadLenght, getHeight());
        drawCornerLines(canvas, paint, getWidth() - endPadLenght, 0, getWidth(), 0, getWidth(), endPadLenght);
        drawCornerLines(canvas, paint, getWidth() - endPadLenght, getHeight(), getWidth(), getHeight(), getWidth(), getHeight() - endPadLenght);
    }

    /**
     * No enlargement is needed because the corner marks are drawn on the useful area's own bounds.
     */
    @Override
    public IntDimension getDrawingSizeForUsefulViewFinderSize(IntDimension usefulScannableViewFinder) {
        return usefulScannableViewFinder;
    }

    @Override
    public boolean isDrawingBiggerThanUsefulViewFinder() {
        return false;
    }
}
