/*
 * Binds the product_list_item row. inflate builds the view tree unattached and may add it to the
 * parent, then bind looks up the header, main layout, name, status image and time views by id into
 * public final fields.
 */
package com.lorriria.gss.sicpaconnectproduct.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriria.gss.sicpaconnectproduct.R;

/**
 * View binding of layout product_list_item, written in the generated style.
 */
public final class ProductListItemBinding {
    private final LinearLayout rootView;
    public final TextView header;
    public final LinearLayout mainLayout;
    public final TextView name;
    public final ImageView statusImage;
    public final TextView time;

    private ProductListItemBinding(LinearLayout rootView, TextView header, LinearLayout mainLayout, TextView name,
                                   ImageView statusImage, TextView time) {
        this.rootView = rootView;
        this.header = header;
        this.mainLayout = mainLayout;
        this.name = name;
        this.statusImage = statusImage;
        this.time = time;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ProductListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies only layout params here; attaching happens through addView, so
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.product_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProductListItemBinding bind(View rootView) {
        // findViewById returns null for an id the inflated row lacks, and nothing here checks for
        // that, so any child field can be null. The root must be a LinearLayout for the cast.
        return new ProductListItemBinding((LinearLayout) rootView, rootView.findViewById(R.id.header),
                rootView.findViewById(R.id.mainLayout), rootView.findViewById(R.id.name),
                rootView.findViewById(R.id.status_image), rootView.findViewById(R.id.time));
    }
}
