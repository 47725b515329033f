/*
 * Binds layout activity_main and exposes its fragment container, manual-entry button and bottom
 * navigation. bind looks each view up by id in turn and throws at the first one missing. Only then
 * does it build the holder, so every field of a returned binding is non-null. The root is cast to
 * RelativeLayout.
 */
package com.lorriria.gss.sicpaconnectproduct.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorriria.gss.sicpaconnectproduct.R;

/**
 * The view binding of layout activity_main (written by hand in the generated style: the viewbinding library is not served).
 */
public final class ActivityMainBinding {

    /**
     * The inflated layout root, returned by getRoot; the other fields are views found inside it.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final FloatingActionButton manualEntryButton;

    @NonNull
    public final BottomNavigationView navigation;

    private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout fragmentContainer, @NonNull FloatingActionButton manualEntryButton, @NonNull BottomNavigationView navigation) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.manualEntryButton = manualEntryButton;
        this.navigation = navigation;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as passing a null parent and false.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives the root layout params sized for that parent while
        // keeping it out of the parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Lookups run in the order container, button, navigation, so when several views are
        // missing only the first is reported.
        FrameLayout fragmentContainer = rootView.findViewById(R.id.fragmentContainer);
        if (fragmentContainer == null) {
            // The message carries the resource name of the id that was not found.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.fragmentContainer));
        }
        FloatingActionButton manualEntryButton = rootView.findViewById(R.id.manualEntryButton);
        if (manualEntryButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.manualEntryButton));
        }
        BottomNavigationView navigation = rootView.findViewById(R.id.navigation);
        if (navigation == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.navigation));
        }
        // Throws ClassCastException when activity_main's root is not a RelativeLayout.
        return new ActivityMainBinding((RelativeLayout) rootView, fragmentContainer, manualEntryButton, navigation);
    }
}
