/*
 * Binds layout activity_on_boarding and gives typed access to its ViewPager of pages, the
 * TabLayout of dots and the skip button. Both inflate overloads build the tree and call bind,
 * which resolves each id, throws if one is absent and wraps the RelativeLayout root.
 */
package com.lorriria.gss.sicpaconnectproduct.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.lorriria.gss.sicpaconnectproduct.R;

/**
 * The view binding of layout activity_on_boarding (written by hand in the generated style: the viewbinding library is not served).
 */
public final class ActivityOnBoardingBinding {

    @NonNull
    private final RelativeLayout rootView;

    /**
     * Found by id dotTabs; bind throws ClassCastException if that view is not a TabLayout.
     */
    @NonNull
    public final TabLayout dotTabs;

    @NonNull
    public final Button skipBtn;

    /**
     * The androidx ViewPager class, not ViewPager2, so the view under id viewpager must be of this
     * type.
     */
    @NonNull
    public final ViewPager viewpager;

    private ActivityOnBoardingBinding(@NonNull RelativeLayout rootView, @NonNull TabLayout dotTabs, @NonNull Button skipBtn, @NonNull ViewPager viewpager) {
        this.rootView = rootView;
        this.dotTabs = dotTabs;
        this.skipBtn = skipBtn;
        this.viewpager = viewpager;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOnBoardingBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and false, so the root is returned unattached and with no parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityOnBoardingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False is passed to inflate whatever attachToParent says. Attaching is done below so that
        // bind always gets the layout root; with true, inflate would return the parent instead.
        View root = inflater.inflate(R.layout.activity_on_boarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityOnBoardingBinding bind(@NonNull View rootView) {
        TabLayout dotTabs = rootView.findViewById(R.id.dotTabs);
        if (dotTabs == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.dotTabs));
        }
        Button skipBtn = rootView.findViewById(R.id.skipBtn);
        if (skipBtn == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.skipBtn));
        }
        ViewPager viewpager = rootView.findViewById(R.id.viewpager);
        if (viewpager == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.viewpager));
        }
        // All three views were checked non-null above, so the holder's @NonNull fields hold true.
        return new ActivityOnBoardingBinding((RelativeLayout) rootView, dotTabs, skipBtn, viewpager);
    }
}
