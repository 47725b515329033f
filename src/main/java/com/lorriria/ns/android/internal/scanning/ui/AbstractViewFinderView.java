package com.lorriria.ns.android.internal.scanning.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorriria.ns.android.api.scanning.ui.ViewFinderCustomization;
import com.lorriria.ns.geometry.IntDimension;

/**
 * Abstract view for the viewfinder.
 * It should be subclassed to provide the drawing of the viewfinder for each status.
 */
public abstract class AbstractViewFinderView extends View {
    /**
     * Stroke width used by makePaint unless a subclass overrides getViewFinderLineWidth.
     */
    protected static final float DEFAULT_VIEW_FINDER_LINE_WIDTH = 18f;
    protected static final float VIEW_FINDER_LINES_LENGTH = 70;
    protected static final int INVALID_FRAME_COLOR = 0xFFF28A00;
    protected static final int NO_KNOWN_CODE_COLOR = 0xFFE3004A;
    protected static final int ALL_OK_COLOR = 0xFF75BA1E;

    /**
     * A new view starts in NO_KNOWN_CODE, so it is drawn with that colour before any setStatus
     * call.
     */
    private Status status = Status.NO_KNOWN_CODE;

    /**
     * Each status pairs the stroke colour drawn in this view with the matching public API status.
     */
    public enum Status {
        NO_KNOWN_CODE(NO_KNOWN_CODE_COLOR, ViewFinderCustomization.ScanningStatus.NO_KNOWN_CODE),
        INVALID_FRAME(INVALID_FRAME_COLOR, ViewFinderCustomization.ScanningStatus.INVALID_FRAME),
        ALL_OK(ALL_OK_COLOR, ViewFinderCustomization.ScanningStatus.ALL_OK);

        private final ViewFinderCustomization.ScanningStatus apiScanningStatus;
        private final int color;

        Status(int color, ViewFinderCustomization.ScanningStatus apiScanningStatus) {
            this.apiScanningStatus = apiScanningStatus;
            this.color = color;
        }

        public ViewFinderCustomization.ScanningStatus getApiScanningStatus() {
            return apiScanningStatus;
        }

        public int getColor() {
            return color;
        }
    }

    public AbstractViewFinderView(Context context) {
        super(context);
    }

    public AbstractViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractViewFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbstractViewFinderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @return the width of the viewfinder lines
     */
    protected float getViewFinderLineWidth() {
        return DEFAULT_VIEW_FINDER_LINE_WIDTH;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Do the actual drawing
     *
     * @param canvas the canvas
     * @param status the status of the viewfinder
     */
    protected abstract void doDraw(Canvas canvas, Status status);

    /**
     * @param useful the useful viewfinder size
     *
     * @return the dimension needed to draw the viewfinder in this view (can be bigger than the useful viewfinder size)
     */
    public abstract IntDimension getDrawingSizeForUsefulViewFinderSize(IntDimension useful);

    /**
     * @return if true the view used to draw the viewfinder is bigger that the useful viewfinder size
     */
    public abstract boolean isDrawingBiggerThanUsefulViewFinder();

    /**
     * create a new paint instance to be used in the canvas
     *
     * @param status the status of the viewfinder
     *
     * @return the new instance
     */
    protected Paint makePaint(Status status) {
        // A new Paint per call, so a subclass may change it for one status without affecting the
        // others.
        Paint paint = new Paint();
        paint.setColor(status.getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getViewFinderLineWidth());
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The subclass draws after the base View, on top of anything the base class paints.
        super.onDraw(canvas);
        doDraw(canvas, status);
    }

    /**
     * invalidate schedules a redraw so onDraw runs again with the new status; call on the UI
     * thread.
     */
    public void setStatus(Status status) {
        this.status = status;
        invalidate();
    }
}
