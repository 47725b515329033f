/*
 * Binds the title_and_value_row layout, whose root is a SwipeLayout, to typed fields for its title
 * and value texts, images, progress bar and inner layouts. inflate creates the tree unattached,
 * optionally adds it to a parent, then hands it to bind. bind resolves nine child ids in turn and
 * throws at the first one missing, and only bind calls the private constructor, so each child
 * field of a constructed binding is non-null. Callers place the row with getRoot and fill or
 * toggle it through the public fields.
 */
package com.lorriria.gss.sicpaconnectproduct.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.daimajia.swipe.SwipeLayout;
import com.lorriria.gss.sicpaconnectproduct.R;

/**
 * The view binding of layout title_and_value_row (written by hand in the generated style: the viewbinding library is not served).
 */
public final class TitleAndValueRowBinding {

    @NonNull
    private final SwipeLayout rootView;

    @NonNull
    public final ImageView cross;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ImageView imageViewSwipe;

    @NonNull
    public final LinearLayout mainLayout;

    @NonNull
    public final ProgressBar progress;

    /**
     * Looked up by R.id.swipeLayout. findViewById also checks the view it is called on, so this is
     * the root itself when the root carries that id.
     */
    @NonNull
    public final SwipeLayout swipeLayout;

    @NonNull
    public final ImageView tick;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView value;

    private TitleAndValueRowBinding(@NonNull SwipeLayout rootView, @NonNull ImageView cross, @NonNull ImageView image, @NonNull ImageView imageViewSwipe, @NonNull LinearLayout mainLayout, @NonNull ProgressBar progress, @NonNull SwipeLayout swipeLayout, @NonNull ImageView tick, @NonNull TextView title, @NonNull TextView value) {
        this.rootView = rootView;
        this.cross = cross;
        this.image = image;
        this.imageViewSwipe = imageViewSwipe;
        this.mainLayout = mainLayout;
        this.progress = progress;
        this.swipeLayout = swipeLayout;
        this.tick = tick;
        this.title = title;
        this.value = value;
    }

    @NonNull
    public SwipeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleAndValueRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no parent, so the root gets no layout params from a parent and is
        // not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TitleAndValueRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is false here even when the caller asks to attach; the explicit addView
        // below attaches instead, and it requires a non-null parent.
        View root = inflater.inflate(R.layout.title_and_value_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TitleAndValueRowBinding bind(@NonNull View rootView) {
        // Each lookup is checked before the next, in constructor order. The first missing id
        // throws NullPointerException carrying its resource name, so a layout without a tick view
        // fails naming the tick id.
        ImageView cross = rootView.findViewById(R.id.cross);
        if (cross == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.cross));
        }
        ImageView image = rootView.findViewById(R.id.image);
        if (image == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.image));
        }
        ImageView imageViewSwipe = rootView.findViewById(R.id.imageViewSwipe);
        if (imageViewSwipe == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.imageViewSwipe));
        }
        LinearLayout mainLayout = rootView.findViewById(R.id.mainLayout);
        if (mainLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.mainLayout));
        }
        ProgressBar progress = rootView.findViewById(R.id.progress);
        if (progress == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.progress));
        }
        SwipeLayout swipeLayout = rootView.findViewById(R.id.swipeLayout);
        if (swipeLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.swipeLayout));
        }
        ImageView tick = rootView.findViewById(R.id.tick);
        if (tick == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tick));
        }
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.title));
        }
        TextView value = rootView.findViewById(R.id.value);
        if (value == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.value));
        }
        // The cast requires the row's root to be a SwipeLayout; any other root type throws
        // ClassCastException.
        return new TitleAndValueRowBinding((SwipeLayout) rootView, cross, image, imageViewSwipe, mainLayout, progress, swipeLayout, tick, title, value);
    }
}
