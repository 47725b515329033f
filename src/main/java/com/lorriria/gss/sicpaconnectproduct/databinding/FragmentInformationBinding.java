/*
 * Binds layout fragment_information: a ScrollView root holding a base container and two text
 * views, one for the stamp configuration version and one for a version string. inflate builds the
 * tree and calls bind, which finds each view by id, throws at the first one missing and casts the
 * root.
 */
package com.lorriria.gss.sicpaconnectproduct.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.lorriria.gss.sicpaconnectproduct.R;

/**
 * The view binding of layout fragment_information (written by hand in the generated style: the viewbinding library is not served).
 */
public final class FragmentInformationBinding {

    @NonNull
    private final ScrollView rootView;

    /**
     * Same id base_container as in the scan response binding; ids are looked up inside each
     * layout, so each binding finds its own view.
     */
    @NonNull
    public final LinearLayout baseContainer;

    @NonNull
    public final TextView txtStampConfigVersion;

    @NonNull
    public final TextView version;

    private FragmentInformationBinding(@NonNull ScrollView rootView, @NonNull LinearLayout baseContainer, @NonNull TextView txtStampConfigVersion, @NonNull TextView version) {
        this.rootView = rootView;
        this.baseContainer = baseContainer;
        this.txtStampConfigVersion = txtStampConfigVersion;
        this.version = version;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentInformationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentInformationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives the root layout params from the container without
        // attaching it.
        View root = inflater.inflate(R.layout.fragment_information, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, and then parent must not be null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentInformationBinding bind(@NonNull View rootView) {
        LinearLayout baseContainer = rootView.findViewById(R.id.base_container);
        if (baseContainer == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.base_container));
        }
        // The id is txt_stamp_config_version while the field is txtStampConfigVersion, so search
        // the layout by the id.
        TextView txtStampConfigVersion = rootView.findViewById(R.id.txt_stamp_config_version);
        if (txtStampConfigVersion == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.txt_stamp_config_version));
        }
        TextView version = rootView.findViewById(R.id.version);
        if (version == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.version));
        }
        // The cast needs a ScrollView root; a NestedScrollView is not a ScrollView and would throw
        // here.
        return new FragmentInformationBinding((ScrollView) rootView, baseContainer, txtStampConfigVersion, version);
    }
}
