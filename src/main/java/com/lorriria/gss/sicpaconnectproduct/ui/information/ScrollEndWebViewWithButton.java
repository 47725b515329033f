/*
 * A WebView that enables its attached button and makes it fully opaque once the visible bottom
 * reaches 99.7% of the scaled content height. setButton must be called before the user scrolls,
 * because the scroll handler uses the button directly. The button is never disabled again by this
 * class.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;

public class ScrollEndWebViewWithButton extends WebView {

    private Button actionBtn;

    public ScrollEndWebViewWithButton(Context context) {
        super(context);
    }

    public ScrollEndWebViewWithButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButton(Button btn) {
        this.actionBtn = btn;
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);

        // Content height is in unscaled units, so it is multiplied by the zoom. Example: 2000 at
        // scale 1.5 gives 3000 px, and the threshold is 2991. With an 800 px view, the button
        // turns on once scrollY reaches 2191.
        int webViewContentHeight = (int) Math.floor(getContentHeight() * getScale());

        int scrolledToBottomAbsoluteValue = (int) (webViewContentHeight * 0.997f);  //Tolerance for large amount of content and scale.
        int webViewHeight = getMeasuredHeight();

        Log.v("TEST", "Y=" + getScrollY() +
                ", height=" + scrolledToBottomAbsoluteValue +
                " webViewHeight=" + webViewHeight);
        if (getScrollY() + webViewHeight >= scrolledToBottomAbsoluteValue) {
            actionBtn.setEnabled(true);
            actionBtn.setAlpha(1.0f);
        }
    }
}
