/*
 * Binds each ProductFields entry of a Realm list to a title-and-value row. The adapter keeps the
 * list reference it was given, so the item count and each bound entry are read from that list at
 * the moment they are requested.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorriria.gss.sicpaconnectproduct.databinding.TitleAndValueRowBinding;
import com.lorriria.gss.sicpaconnectproduct.model.ProductFields;

import io.realm.RealmList;

class ProductResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RealmList<ProductFields> productFields;

    ProductResultAdapter(RealmList<ProductFields> productFields) {
        this.productFields = productFields;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TitleAndValueRowBinding binding = TitleAndValueRowBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false);
        return new ProductResultBindingHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ProductResultBindingHolder,
        // this adapter's single view type.
        ProductFields result = productFields.get(position);
        ((ProductResultBindingHolder) holder).setProductResult(result);
    }

    @Override
    public int getItemCount() {
        return productFields.size();
    }
}
