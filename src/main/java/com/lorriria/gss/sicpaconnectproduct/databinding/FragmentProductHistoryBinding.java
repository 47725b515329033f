/*
 * Binds layout fragment_product_history, with a header GridView and a RecyclerView under a
 * LinearLayout root. bind does no null checks, so a missing id leaves its field null and fails
 * only when that field is used.
 */
package com.lorriria.gss.sicpaconnectproduct.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorriria.gss.sicpaconnectproduct.R;

/**
 * View binding of layout fragment_product_history, written in the generated style.
 */
public final class FragmentProductHistoryBinding {
    private final LinearLayout rootView;
    public final GridView headerGV;
    public final RecyclerView rv;

    private FragmentProductHistoryBinding(LinearLayout rootView, GridView headerGV, RecyclerView rv) {
        this.rootView = rootView;
        this.headerGV = headerGV;
        this.rv = rv;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Only this three-argument inflate exists, and parent must be non-null when attachToParent is
     * true.
     */
    public static FragmentProductHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_product_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentProductHistoryBinding bind(View rootView) {
        // The views go straight to the constructor: a view of the wrong type throws
        // ClassCastException here, and a missing one is passed as null.
        return new FragmentProductHistoryBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.headerGV), rootView.findViewById(R.id.rv));
    }
}
