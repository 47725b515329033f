/*
 * Draws a half-circle gauge: a background arc across the upper half, a progress arc from the left
 * end to the current angle, and an optional thumb drawable sitting on the arc at that angle.
 * setPercentage turns 0..100 into a mirrored angle that setAngle limits to 4..176 degrees.
 * updateAngle then stores it, notifies the listener, moves the thumb and redraws. onMeasure places
 * the arc from a fixed diameter resource and computes the thumb offset that onDraw uses.
 * animateGauge walks between two percentages from a background thread, and changeIconAndColor
 * renders an inflated layout into a bitmap to use as a thumb.
 */
package com.lorriria.gss.sicpaconnectproduct.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.utils.ColorUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

public class GaugeView extends View {


    private static final String TAG = GaugeView.class.getSimpleName();
    /**
     * Field initializers run after the View super constructor, so getContext() is already
     * available here.
     */
    private final float DENSITY = getContext().getResources().getDisplayMetrics().density;
    private RectF mArcRect = new RectF();
    private Paint mArcPaint;
    private Drawable mThumb;
    private Paint mArcProgressPaint;
    private int mTranslateX;
    private int mTranslateY;
    private int mThumbXPos;
    private int mThumbYPos;
    private int mArcRadius = 0;
    private OnGaugeViewChangeListener mOnGaugeViewChangeListener;

    private int mArcWidth = Util.convertDpToPixel(2, getContext());
    private int mArcProgressWidth = Util.convertDpToPixel(2, getContext());
    private boolean mRoundedEdges = true;
    /**
     * Thumb angle in degrees: 0 is the right end of the arc and 180 the left, measured over the
     * top.
     */
    private float mAngle = 0;
    private boolean mIconEnabled = true;


    public GaugeView(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * When inflated from XML, defaults come from the theme's protractorViewStyle attribute.
     */
    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, R.attr.protractorViewStyle);
    }

    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        Resources resources = getResources();

        int defaultArcColor = resources.getColor(R.color.lightGray);
        int defaultArcProgressColor = resources.getColor(R.color.blue);

        mArcWidth = (int) (mArcWidth * DENSITY);
        mArcProgressWidth = (int) (mArcProgressWidth * DENSITY);

        int arcColor = defaultArcColor;
        int arcProgressColor = defaultArcProgressColor;

        if (attrs != null) {
            // XML attributes override the defaults set above; any attribute left out keeps its
            // default.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GaugeView, defStyleAttr, 0);
            final Drawable thumb = a.getDrawable(R.styleable.GaugeView_thumb);
            if (thumb != null) {
                mThumb = thumb;
            }
            mArcProgressWidth = (int) a.getDimension(R.styleable.GaugeView_progressWidth, mArcProgressWidth);
            mArcWidth = (int) a.getDimension(R.styleable.GaugeView_arcWidth, mArcWidth);
            mAngle = a.getFloat(R.styleable.GaugeView_angle, mAngle);

            arcColor = a.getColor(R.styleable.GaugeView_arcColor, arcColor);
            arcProgressColor = a.getColor(R.styleable.GaugeView_arcProgressColor, arcProgressColor);
            mRoundedEdges = a.getBoolean(R.styleable.GaugeView_roundEdges, mRoundedEdges);
            mIconEnabled = a.getBoolean(R.styleable.GaugeView_enabled, mIconEnabled);
        }

        if (mThumb != null) {
            final int thumbHalfHeight = mThumb.getIntrinsicHeight();
            final int thumbHalfWidth = mThumb.getIntrinsicWidth();
            // The bounds span twice the intrinsic size, centred on the origin. A 24 px thumb
            // covers -24..24, so once onDraw translates the canvas to the arc point, the thumb is
            // centred on it.
            mThumb.setBounds(-thumbHalfWidth, -thumbHalfHeight, thumbHalfWidth, thumbHalfHeight);
        }

        // Clamps an angle from XML into 0..180 so it stays on the half circle.
        mAngle = mAngle > 180 ? 180 : mAngle;
        mAngle = mAngle < 0 ? 0 : mAngle;

        mArcPaint = new Paint();
        mArcPaint.setColor(arcColor);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mArcWidth);

        mArcProgressPaint = new Paint();
        mArcProgressPaint.setColor(arcProgressColor);
        mArcProgressPaint.setAntiAlias(true);
        mArcProgressPaint.setStyle(Paint.Style.STROKE);
        mArcProgressPaint.setStrokeWidth(mArcProgressWidth);

        if (mRoundedEdges) {
            mArcPaint.setStrokeCap(Paint.Cap.ROUND);
            mArcProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);
        // The arc size comes from the gauge_arc_diameter resource, not from the space given. With
        // width 400, height 300 and diameter 200: min is 300, radius 100, top 50 and left 100.
        // That gives the arc box (100, 50, 300, 250) with centre (200, 150), and a measured height
        // of 300 / 2 + 60 = 210.
        int arcDiameter = (int) getResources().getDimension(R.dimen.gauge_arc_diameter);
        mArcRadius = arcDiameter / 2;
        float top = min / 2 - mArcRadius;
        float left = width / 2 - mArcRadius;

        mArcRect.set(left, top, left + arcDiameter, top + arcDiameter);

        mTranslateX = (int) mArcRect.centerX();
        mTranslateY = (int) mArcRect.centerY();

        // Thumb offset from the centre for the current angle. mArcRadius is 0 until the first
        // measure, so positions computed earlier are only corrected here.
        mThumbXPos = (int) (mArcRadius * Math.cos(Math.toRadians(mAngle)));
        mThumbYPos = (int) (mArcRadius * Math.sin(Math.toRadians(mAngle)));
        setMeasuredDimension(width, min / 2 + 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Flips the canvas around the arc centre. The arc drawn clockwise from 0 to 180 degrees
        // would be the lower half; after the flip it shows as the upper half.
        canvas.scale(1, -1, mArcRect.centerX(), mArcRect.centerY());
        canvas.drawArc(mArcRect, 0, 180, false, mArcPaint);
        // Progress runs from the thumb's angle to 180, the left end: at mAngle 90 it fills the
        // left quarter circle up to the top.
        canvas.drawArc(mArcRect, mAngle, 180 - mAngle, false, mArcProgressPaint);
        Log.d("TEST", "onDraw: angle " + mAngle);
        canvas.restore();
        // Draws the thumb only when icons are enabled and a thumb is set.
        if (mIconEnabled && mThumb != null) {
            canvas.save();
            canvas.scale(1, 1, mArcRect.centerX(), mArcRect.centerY());
            // Screen y grows downward, so the sine offset is subtracted to place the thumb on the
            // upper half.
            canvas.translate(mTranslateX + mThumbXPos, mTranslateY - mThumbYPos);
            mThumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Passes the view's state, such as pressed or focused, to a stateful thumb so it can
        // change its look.
        Drawable progressDrawable = mThumb;

        if (progressDrawable != null && progressDrawable.isStateful()) {
            int[] state = getDrawableState();
            progressDrawable.setState(state);
        }

        invalidate();
    }

    private void onProgressRefresh(float angle, boolean fromUser) {
        updateAngle(angle, fromUser);
    }

    /**
     * The listener receives the clamped angle in degrees, not a percentage.
     */
    private void updateAngle(float angle, boolean fromUser) {
        angle = angle > 180 ? 180 : angle;
        angle = angle < 0 ? 0 : angle;
        mAngle = angle;
        if (mOnGaugeViewChangeListener != null) {
            mOnGaugeViewChangeListener.onProgressChanged(this, angle, fromUser);
        }
        updateThumbPosition();
        invalidate();
    }

    private void updateThumbPosition() {
        mThumbXPos = (int) (mArcRadius * Math.cos(Math.toRadians(mAngle)));
        mThumbYPos = (int) (mArcRadius * Math.sin(Math.toRadians(mAngle)));
    }


    public void setOnProtractorViewChangeListener(OnGaugeViewChangeListener onSeekArcChangeListener) {
        mOnGaugeViewChangeListener = onSeekArcChangeListener;
    }

    public OnGaugeViewChangeListener getOnProtractorViewChangeListener() {
        return mOnGaugeViewChangeListener;
    }

    public float getAngle() {
        return mAngle;
    }


    /**
     * Maps 0..100 percent to 0..180 degrees; for example, 50 becomes 90. setAngle then mirrors and
     * limits the result.
     */
    public void setPercentage(float value) {
        float angle = value * 1.8f;
        Log.d("TAG", "setPercentage: " + angle);
        setAngle(angle);
    }

    private void setAngle(float angle) {
        // Mirrors the angle so 0 percent sits at the left end and 100 percent at the right, then
        // keeps it within 4..176. 0 percent gives 180, stored as 176; 100 percent gives 0, stored
        // as 4; 50 percent stays 90.
        mAngle = 180 - angle;
        if (mAngle > 175) {
            onProgressRefresh(176, false);
        } else if (mAngle < 5) {
            onProgressRefresh(4, false);
        } else {
            onProgressRefresh(mAngle, false);
        }

    }


    @Override
    public boolean isEnabled() {
        return mIconEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mIconEnabled = enabled;
        invalidate();
    }


    public int getProgressColor() {
        return mArcProgressPaint.getColor();
    }

    public void setProgressColor(int color) {
        mArcProgressPaint.setColor(color);
        invalidate();
    }

    public int getArcColor() {
        return mArcPaint.getColor();
    }

    public void setArcColor(int color) {
        mArcPaint.setColor(color);
        invalidate();
    }

    public int getArcProgressWidth() {
        return mArcProgressWidth;
    }

    /**
     * Takes pixels; no density scaling is applied here.
     */
    public void setArcProgressWidth(int arcProgressWidth) {
        mArcProgressWidth = arcProgressWidth;
        mArcProgressPaint.setStrokeWidth(arcProgressWidth);
        invalidate();
    }

    public int getArcWidth() {
        return mArcWidth;
    }

    public void setArcWidth(int arcWidth) {
        mArcWidth = arcWidth;
        mArcPaint.setStrokeWidth(arcWidth);
        invalidate();
    }

    public boolean isRoundedEdges() {
        return mRoundedEdges;
    }

    /**
     * Unlike init, which only ever sets ROUND, this also switches back to SQUARE caps when turned
     * off.
     */
    public void setRoundedEdges(boolean isEnabled) {
        mRoundedEdges = isEnabled;
        if (mRoundedEdges) {
            mArcPaint.setStrokeCap(Paint.Cap.ROUND);
            mArcProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        } else {
            mArcPaint.setStrokeCap(Paint.Cap.SQUARE);
            mArcProgressPaint.setStrokeCap(Paint.Cap.SQUARE);
        }

        invalidate();
    }

    public Drawable getThumb() {
        return mThumb;
    }

    public void setThumb(Drawable thumb) {
        // Passing null removes the thumb; onDraw then draws only the arcs.
        mThumb = thumb;
        if (mThumb != null) {
            final int thumbHalfHeight = mThumb.getIntrinsicHeight();
            final int thumbHalfWidth = mThumb.getIntrinsicWidth();
            mThumb.setBounds(-thumbHalfWidth, -thumbHalfHeight, thumbHalfWidth, thumbHalfHeight);
        }
        invalidate();


    }

    public void animateGauge(final float previousPercentage, final float presentPercentage, final int GAUGE_ANIMATE_SPEED) {

        // Out-of-range input is only logged; the gauge is left unchanged.
        if (previousPercentage < 0 || previousPercentage > 100 || presentPercentage < 0 || presentPercentage > 100) {

            try {
                throw new Exception("Percentage range should be between 0 to 100");
            } catch (Exception e) {
                Log.e(TAG, "Error : " + e.getMessage());
            }
        } else if (previousPercentage != presentPercentage) {
            final boolean isLeftToRight = presentPercentage > previousPercentage;

            // Steps run on a separate thread so the sleeps don't block the UI. Each step is posted
            // to the main looper because setPercentage redraws the view and calls the listener.
            // Threads aren't tracked, so two overlapping calls both keep posting values.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    float i = previousPercentage;
                    // Steps are 0.1 percent: going from 20 to 21 with a speed of 10 draws about 11
                    // values over roughly 110 ms. The running sum gathers float rounding, so the
                    // last value drawn lies within one step of presentPercentage rather than
                    // exactly on it.
                    while (isLeftToRight ? i <= presentPercentage : i >= presentPercentage) {
                        try {
                            final float finalI = i;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    setPercentage(finalI);
                                }
                            });
                            Thread.sleep(GAUGE_ANIMATE_SPEED);
                            i = (float) (isLeftToRight ? i + .1 : i - .1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            thread.start();
        }
    }


    /**
     * Sets the thumb and progress colour of the gaugeView argument, not of this view.
     */
    public void changeIconAndColor(Context context, int drawableRes, int color, GaugeView gaugeView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View vw = inflater.inflate(R.layout.thumb_imageview, null, false);
        FrameLayout frameLayout = vw.findViewById(R.id.layout);
        ImageView gaugeBg = vw.findViewById(R.id.image);
        ImageView iconImg = vw.findViewById(R.id.icon);
        iconImg.setImageDrawable(ContextCompat.getDrawable(context, drawableRes));
        Drawable gaugeDrawable = getGuageDrawable(context, gaugeBg, frameLayout, color);
        gaugeView.setThumb(gaugeDrawable);
        gaugeView.setProgressColor(color);
    }

    /**
     * The inflated layout is never attached to a window. It is measured at its natural size and
     * laid out by hand so its drawing cache can be captured as a bitmap.
     */
    private Drawable getGuageDrawable(Context context, ImageView gaugeBg, FrameLayout frameLayout, int color) {
        gaugeBg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumb_default_color));
        ColorUtil.setTintedDrawableColorId(gaugeBg.getDrawable(), color, false);
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), frameLayout.getMeasuredHeight());
        frameLayout.buildDrawingCache(true);
        Bitmap bm = Bitmap.createBitmap(frameLayout.getDrawingCache());
        frameLayout.setDrawingCacheEnabled(false);
        return new BitmapDrawable(context.getResources(), bm);
    }

    /**
     * Receives angle changes from updateAngle; fromUser is false on every path in this view,
     * including setPercentage and animateGauge.
     */
    public interface OnGaugeViewChangeListener {

        void onProgressChanged(GaugeView seekArc, float progress, boolean fromUser);

        void onStartTrackingTouch(GaugeView seekArc);

        void onStopTrackingTouch(GaugeView seekArc);
    }

    public static final int ANIMATE_DURATION_SEC = 1;


}
