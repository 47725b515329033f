/*
 * Binds layout activity_barcode_scan to a typed holder. inflate builds the view tree, and bind
 * looks up the scanner view by id, throws if it is absent and wraps the root as a FrameLayout.
 */
package com.lorriria.gss.sicpaconnectproduct.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lorriria.gss.sicpaconnectproduct.R;

/**
 * The view binding of layout activity_barcode_scan (written by hand in the generated style: the viewbinding library is not served).
 */
public final class ActivityBarcodeScanBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final DecoratedBarcodeView zxingBarcodeScanner;

    private ActivityBarcodeScanBinding(@NonNull FrameLayout rootView, @NonNull DecoratedBarcodeView zxingBarcodeScanner) {
        this.rootView = rootView;
        this.zxingBarcodeScanner = zxingBarcodeScanner;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBarcodeScanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBarcodeScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false so the root gets layout params from parent without being
        // added; the view is added by hand below only when asked.
        View root = inflater.inflate(R.layout.activity_barcode_scan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBarcodeScanBinding bind(@NonNull View rootView) {
        DecoratedBarcodeView zxingBarcodeScanner = rootView.findViewById(R.id.zxing_barcode_scanner);
        if (zxingBarcodeScanner == null) {
            // The message names the missing id's resource, so a layout without this view fails at
            // binding time rather than at first use.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.zxing_barcode_scanner));
        }
        // Throws ClassCastException if the layout's root is not a FrameLayout.
        return new ActivityBarcodeScanBinding((FrameLayout) rootView, zxingBarcodeScanner);
    }
}
