/*
 * Binds layout activity_manual_entry, which holds a product-id text field, a TextInputLayout and a
 * verify button. inflate creates the view tree and hands it to bind. bind finds the three views by
 * id, stops with NullPointerException at the first one missing, and casts the root to
 * LinearLayout.
 */
package com.lorriria.gss.sicpaconnectproduct.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorriria.gss.sicpaconnectproduct.R;

/**
 * The view binding of layout activity_manual_entry (written by hand in the generated style: the viewbinding library is not served).
 */
public final class ActivityManualEntryBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as TextInputEditText, so the view under this id must be that class or a subclass;
     * otherwise the generic findViewById result fails its cast in bind.
     */
    @NonNull
    public final TextInputEditText editTextProductId;

    @NonNull
    public final TextInputLayout productIdTextInputLayout;

    @NonNull
    public final Button verifyButton;

    private ActivityManualEntryBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText editTextProductId, @NonNull TextInputLayout productIdTextInputLayout, @NonNull Button verifyButton) {
        this.rootView = rootView;
        this.editTextProductId = editTextProductId;
        this.productIdTextInputLayout = productIdTextInputLayout;
        this.verifyButton = verifyButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityManualEntryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityManualEntryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached, and parent only supplies layout params.
        View root = inflater.inflate(R.layout.activity_manual_entry, parent, false);
        if (attachToParent) {
            // The root is attached only here and only when asked, so parent must then be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityManualEntryBinding bind(@NonNull View rootView) {
        // Each lookup is checked before the next, so a layout missing both the field and the
        // button reports only the field.
        TextInputEditText editTextProductId = rootView.findViewById(R.id.editTextProductId);
        if (editTextProductId == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.editTextProductId));
        }
        TextInputLayout productIdTextInputLayout = rootView.findViewById(R.id.productIdTextInputLayout);
        if (productIdTextInputLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.productIdTextInputLayout));
        }
        Button verifyButton = rootView.findViewById(R.id.verifyButton);
        if (verifyButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.verifyButton));
        }
        // The view passed to bind must be this layout's LinearLayout root; any other view type
        // fails this cast.
        return new ActivityManualEntryBinding((LinearLayout) rootView, editTextProductId, productIdTextInputLayout, verifyButton);
    }
}
