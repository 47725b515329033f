/*
 * Feeds a grid of four fixed header cells (all items, scan errors, valid scans and reports), each
 * showing a label and a count from a parallel array. Cells are styled by comparing their label
 * with the same string resources. A tap passes the label text to the history fragment's listener,
 * which turns it back into a query. New counts arrive through setTotalTypeArr, which redraws the
 * grid.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.productHistory;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomHeaderAdapter extends BaseAdapter {

    private final Context mContext;
    private final UserActivityHistoryFragment.updateScreenListener statusScreenListener;
    /**
     * Counts are indexed in label order: 0 all, 1 scan error, 2 valid scan, 3 report. The array
     * needs at least four entries, since getView reads one per label position.
     */
    private long[] totalTypeArr;
    private ArrayList<String> labels;
    private static final float CHILD_WIDTH_SIZE = 0.3f;

    public CustomHeaderAdapter(Context context, long[] totalTypeArr, UserActivityHistoryFragment.updateScreenListener statusScreenListener) {
        mContext = context;
        this.totalTypeArr = totalTypeArr;
        labels = new ArrayList<>(Arrays.asList(
                context.getString(R.string.all_item),
                context.getString(R.string.scan_error),
                context.getString(R.string.valid_scan),
                context.getString(R.string.report)));
        this.statusScreenListener = statusScreenListener;
    }

    public void setTotalTypeArr(long[] totalTypeArr) {
        this.totalTypeArr = totalTypeArr;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on each call; convertView is not reused.
        View gridView = LayoutInflater.from(mContext).inflate(R.layout.view_total, null);

        TextView totalNo = gridView.findViewById(R.id.totalNo);
        totalNo.setText(String.valueOf((totalTypeArr[position])));

        TextView tv = gridView.findViewById(R.id.label);
        tv.setText(labels.get(position));
        ImageView icon = gridView.findViewById(R.id.icon);
        // Defaults for the three status cells are set first. The all-items branch below then
        // overrides them: icon hidden, green count, bold primary-coloured label.
        icon.setVisibility(View.VISIBLE);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        totalNo.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorPrimary));
        tv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.darkGrey));

        LinearLayout layout = gridView.findViewById(R.id.layout);

        if (labels.get(position).equals(gridView.getContext().getString(R.string.all_item))) {
            icon.setVisibility(View.GONE);
            totalNo.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.validGreen));
            tv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorPrimary));
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (labels.get(position).equals(gridView.getContext().getString(R.string.valid_scan))) {
            icon.setImageResource(R.drawable.icon_scan_valid_small);
        } else if (labels.get(position).equals(gridView.getContext().getString(R.string.scan_error))) {
            icon.setImageResource(R.drawable.icon_scan_failed_small);
        } else {
            icon.setImageResource(R.drawable.report_icon_red_small);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the label text, not the position, so the listener must match it against
                // the same string resources.
                statusScreenListener.setType(labels.get(position));
            }
        });
        return gridView;
    }
}
