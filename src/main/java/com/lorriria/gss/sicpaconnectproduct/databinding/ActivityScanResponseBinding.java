/*
 * Binds layout activity_scan_response, whose NestedScrollView root holds the result screen: a
 * GaugeView, status and auth texts, a date-time text, an info button, a recycler view, a
 * separator, a swipe box and a hand icon. bind resolves the eleven ids one after another and
 * throws NullPointerException naming the first one missing. It builds the holder only when all
 * eleven exist, then casts the root.
 */
package com.lorriria.gss.sicpaconnectproduct.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.widgets.GaugeView;

/**
 * The view binding of layout activity_scan_response (written by hand in the generated style: the viewbinding library is not served).
 */
public final class ActivityScanResponseBinding {

    /**
     * The layout root, cast to NestedScrollView in bind and returned by getRoot.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final LinearLayout baseContainer;

    @NonNull
    public final TextView datetime;

    /**
     * A custom view from the app's widgets package; its class must load when the layout is
     * inflated, otherwise inflate throws.
     */
    @NonNull
    public final GaugeView gaugeView;

    @NonNull
    public final ImageView infoButton;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Found by id like the rest. View.findViewById also matches the view it is called on, so this
     * is the same object as rootView if the root carries id scrollView.
     */
    @NonNull
    public final NestedScrollView scrollView;

    /**
     * Typed as plain View, so the layout may use any view class for it.
     */
    @NonNull
    public final View separatorGaugeView;

    @NonNull
    public final TextView status;

    @NonNull
    public final TextView statusAuthTxt;

    @NonNull
    public final LinearLayout swipeBox;

    @NonNull
    public final ImageView swipeHandIcon;

    /**
     * Takes twelve parameters in the order bind passes them. Keep the two in step when adding a
     * view, because several share a type and a swap would still compile.
     */
    private ActivityScanResponseBinding(@NonNull NestedScrollView rootView, @NonNull LinearLayout baseContainer, @NonNull TextView datetime, @NonNull GaugeView gaugeView, @NonNull ImageView infoButton, @NonNull RecyclerView recyclerView, @NonNull NestedScrollView scrollView, @NonNull View separatorGaugeView, @NonNull TextView status, @NonNull TextView statusAuthTxt, @NonNull LinearLayout swipeBox, @NonNull ImageView swipeHandIcon) {
        this.rootView = rootView;
        this.baseContainer = baseContainer;
        this.datetime = datetime;
        this.gaugeView = gaugeView;
        this.infoButton = infoButton;
        this.recyclerView = recyclerView;
        this.scrollView = scrollView;
        this.separatorGaugeView = separatorGaugeView;
        this.status = status;
        this.statusAuthTxt = statusAuthTxt;
        this.swipeBox = swipeBox;
        this.swipeHandIcon = swipeHandIcon;
    }

    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityScanResponseBinding inflate(@NonNull LayoutInflater inflater) {
        // A detached inflate with no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityScanResponseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated with attach false so that inflate returns the root itself, not the
        // parent, which is what bind needs.
        View root = inflater.inflate(R.layout.activity_scan_response, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityScanResponseBinding bind(@NonNull View rootView) {
        // The id base_container fills field baseContainer; search the layout by the id, not the
        // field name.
        LinearLayout baseContainer = rootView.findViewById(R.id.base_container);
        if (baseContainer == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.base_container));
        }
        TextView datetime = rootView.findViewById(R.id.datetime);
        if (datetime == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.datetime));
        }
        GaugeView gaugeView = rootView.findViewById(R.id.gaugeView);
        if (gaugeView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.gaugeView));
        }
        ImageView infoButton = rootView.findViewById(R.id.infoButton);
        if (infoButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.infoButton));
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.recyclerView));
        }
        NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);
        if (scrollView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.scrollView));
        }
        // Checked like the others even though it is typed View, so the id must still exist in the
        // layout.
        View separatorGaugeView = rootView.findViewById(R.id.separatorGaugeView);
        if (separatorGaugeView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.separatorGaugeView));
        }
        TextView status = rootView.findViewById(R.id.status);
        if (status == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.status));
        }
        TextView statusAuthTxt = rootView.findViewById(R.id.statusAuthTxt);
        if (statusAuthTxt == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.statusAuthTxt));
        }
        LinearLayout swipeBox = rootView.findViewById(R.id.swipeBox);
        if (swipeBox == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.swipeBox));
        }
        ImageView swipeHandIcon = rootView.findViewById(R.id.swipeHandIcon);
        if (swipeHandIcon == null) {
            // swipeHandIcon is the last check; reaching the constructor means all eleven views
            // were found.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.swipeHandIcon));
        }
        // The arguments follow the constructor's order, and the root cast fails if the layout root
        // is not a NestedScrollView.
        return new ActivityScanResponseBinding((NestedScrollView) rootView, baseContainer, datetime, gaugeView, infoButton, recyclerView, scrollView, separatorGaugeView, status, statusAuthTxt, swipeBox, swipeHandIcon);
    }
}
