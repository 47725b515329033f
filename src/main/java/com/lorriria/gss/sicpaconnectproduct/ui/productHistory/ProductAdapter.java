/*
 * Lists user activities in a RecyclerView, one data-bound row each, and decides per row whether to
 * show a month header. The list it holds is changed directly by add, addAll and clear.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.productHistory;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorriria.gss.sicpaconnectproduct.database.UserActivity;
import com.lorriria.gss.sicpaconnectproduct.databinding.ProductListItemBinding;
import com.lorriria.gss.sicpaconnectproduct.utils.DateUtil;

import io.realm.RealmList;

import java.util.Date;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RealmList<UserActivity> list;

    public ProductAdapter(RealmList<UserActivity> list) {
        this.list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ProductListItemBinding binding = ProductListItemBinding.inflate(inflater, parent, false);
        return new ProductBindingHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserActivity date = list.get(position);
        boolean setHeader = true;

        // The first row always gets a header. Later rows get one only when DateUtil.getMonthInt
        // differs from the previous row's value. For example, items on 5 March, 2 March and 28
        // February show headers on rows 0 and 2. This relies on the rows being sorted by time.
        if (position == 0) {
            ((ProductBindingHolder) holder).setProduct(date, true);
            return;
        }
        Date prevdate = new Date(list.get(position - 1).getEpochTime());
        if (DateUtil.getMonthInt(new Date(list.get(position).getEpochTime())) == DateUtil.getMonthInt(prevdate))
            setHeader = false;

        ((ProductBindingHolder) holder).setProduct(date, setHeader);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void addAll(RealmList<UserActivity> mActivity) {
        list.addAll(mActivity);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the view; in the fragment each call is followed by addAll, which does.
     */
    public void clear() {
        list.clear();
    }

    public void add(UserActivity userActivity) {
        list.add(userActivity);
        notifyDataSetChanged();
    }
}
