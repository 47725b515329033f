/*
 * Wraps the inflated fragment_scan_selector layout so callers reach its root and base container as
 * typed fields. inflate builds the view tree and passes it to bind, which looks up the container
 * and fails fast if it is absent.
 */
package com.lorriria.gss.sicpaconnectproduct.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.lorriria.gss.sicpaconnectproduct.R;

/**
 * The view binding of layout fragment_scan_selector (written by hand in the generated style: the viewbinding library is not served).
 */
public final class FragmentScanSelectorBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout baseContainer;

    private FragmentScanSelectorBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout baseContainer) {
        this.rootView = rootView;
        this.baseContainer = baseContainer;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentScanSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentScanSelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params, with attachToParent false; the addView
        // below does the attaching, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_scan_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentScanSelectorBinding bind(@NonNull View rootView) {
        LinearLayout baseContainer = rootView.findViewById(R.id.base_container);
        if (baseContainer == null) {
            // A layout without base_container throws here, naming the missing id through its
            // resource name, instead of leaving a null field.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.base_container));
        }
        // The root passed in must itself be a LinearLayout, or this cast throws
        // ClassCastException.
        return new FragmentScanSelectorBinding((LinearLayout) rootView, baseContainer);
    }
}
