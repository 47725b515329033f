/*
 * Blocks or allows taps on the items of a bottom navigation bar by swapping each item's touch
 * listener. setBottomNav must be called first: it keeps the bar's first child in a static field
 * shared by all callers, and until then setNavigationEnabled returns without doing anything.
 */
package com.lorriria.gss.sicpaconnectproduct.widgets;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewHelper {
    private static BottomNavigationMenuView menuView;

    public static void setBottomNav(BottomNavigationView nav) {
        menuView = (BottomNavigationMenuView) nav.getChildAt(0);
    }

    public static void setNavigationEnabled(final boolean isEnabled) {
        if (menuView == null)
            return;
        // Each call replaces the listeners set by the previous call, so the last call decides.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            final View iconView = menuView.getChildAt(i);
            iconView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !isEnabled; // Return true to block touch
                }
            });
        }
    }

}
