/*
 * Binds layout activity_colour_shift_verification to a holder that exposes its stamp ImageView.
 * Both inflate paths end in bind, which does the lookup and the check.
 */
package com.lorriria.gss.sicpaconnectproduct.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.lorriria.gss.sicpaconnectproduct.R;

/**
 * The view binding of layout activity_colour_shift_verification (written by hand in the generated style: the viewbinding library is not served).
 */
public final class ActivityColourShiftVerificationBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView stampImage;

    private ActivityColourShiftVerificationBinding(@NonNull LinearLayout rootView, @NonNull ImageView stampImage) {
        this.rootView = rootView;
        this.stampImage = stampImage;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityColourShiftVerificationBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container and is
        // returned unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityColourShiftVerificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_colour_shift_verification, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityColourShiftVerificationBinding bind(@NonNull View rootView) {
        ImageView stampImage = rootView.findViewById(R.id.stampImage);
        if (stampImage == null) {
            // getResourceName turns the id into its full resource name for the message. The lookup
            // runs before construction, so no holder is ever built with a null field.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.stampImage));
        }
        // The layout's root must be a LinearLayout, otherwise this cast throws.
        return new ActivityColourShiftVerificationBinding((LinearLayout) rootView, stampImage);
    }
}
