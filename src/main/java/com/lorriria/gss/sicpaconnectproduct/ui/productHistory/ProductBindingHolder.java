/*
 * Binds one activity row: time, an optional month header, a name line, a status icon, and a tap
 * that opens the matching detail screen. Report entries show the incident number and a fixed red
 * icon. Scan entries show the product's hrc and an icon picked from status and icon type, tinted
 * with a colour taken from the product data.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.productHistory;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.UserActivity;
import com.lorriria.gss.sicpaconnectproduct.database.UserActivityType;
import com.lorriria.gss.sicpaconnectproduct.databinding.ProductListItemBinding;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;
import com.lorriria.gss.sicpaconnectproduct.ui.report.ReportedProductDetailsActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ScanResponseActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.ColorUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.DateUtil;

public class ProductBindingHolder extends RecyclerView.ViewHolder {
    ProductListItemBinding binding;

    public ProductBindingHolder(ProductListItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void setProduct(UserActivity mActivity, boolean setHeaderVisible) {
        if (mActivity != null) {
            ProductVerification prod = mActivity.getProductScanned();

            // An epoch time of 0 skips setting the time and header text, leaving whatever those
            // views held before.
            if (mActivity.getEpochTime() != 0)
                binding.time.setText(DateUtil.getDateTime(mActivity.getEpochTime()));

            binding.header.setVisibility(setHeaderVisible ? View.VISIBLE : View.GONE);
            binding.name.setVisibility(View.VISIBLE);

            if (setHeaderVisible && mActivity.getEpochTime() != 0)
                binding.header.setText(DateUtil.getMonth(mActivity.getEpochTime()));

            if (mActivity.getActivityType().equals(UserActivityType.Report)) {
                String incidentNumber = mActivity.getUserReport().getReportingResponse().getIncidentNumber();

                // A missing incident number hides the name with INVISIBLE, keeping its space. A
                // scan with no hrc, below, uses GONE and collapses it.
                if (!TextUtils.isEmpty(incidentNumber))
                    binding.name.setText(incidentNumber);
                else
                    binding.name.setVisibility(View.INVISIBLE);
                binding.statusImage.setImageResource(R.drawable.report_icon_red_small);

            } else {
                if (!TextUtils.isEmpty(prod.getHrc()))
                    binding.name.setText(prod.getHrc());
                else
                    binding.name.setVisibility(View.GONE);

                binding.statusImage.setImageResource(getDrawableByStatusAndIconType(prod));
                // Tinting runs after the image is set, so the colour applies to the drawable just
                // chosen.
                ColorUtil.setTintedDrawableColorId(binding.statusImage.getDrawable(), getStatusColorId(prod), true);
            }

            // The lambda captures this row's activity and product, so each bind replaces the
            // listener with one for the current item. Scans open the scan response screen with the
            // stored time and hrc.
            binding.mainLayout.setOnClickListener(view -> {
                if (mActivity.getActivityType().equals(UserActivityType.Report)) {
                    ReportedProductDetailsActivity.start(view.getContext(), mActivity.getUserReport());
                } else {
                    ScanResponseActivity.start(view.getContext(), prod, true, mActivity.getEpochTime(), prod.getHrc());
                }
            });
        }
    }

    private int getDrawableByStatusAndIconType(ProductVerification prod) {
        // A VALID status wins over any icon type. Otherwise the icon type picks the image, and an
        // empty or unrecognised type falls back to the unknown icon. For example, a non-VALID
        // status with type SUSPICIOUS gives the failed icon.
        if (prod.getStatus().equals("VALID")) {
            return R.drawable.icon_scan_valid_small;
        }

        if (!TextUtils.isEmpty(prod.getIconType())) {
            switch (prod.getIconType()) {
                case "FAKE":
                    return R.drawable.lorriria_connect_icon_scan_fake_small;
                case "UNKNOWN":
                    return R.drawable.lorriria_connect_icon_scan_unknown_small;
                case "SUSPICIOUS":
                    return R.drawable.icon_scan_failed_small;
                default:
                    return R.drawable.lorriria_connect_icon_scan_unknown_small;
            }
        }
        return R.drawable.lorriria_connect_icon_scan_unknown_small;
    }

    private int getStatusColorId(ProductVerification prod) {
        // A non-empty statusIcon must be a colour string that Color.parseColor accepts, such as
        // #RRGGBB, or the call throws. An empty value falls back to dark grey from the application
        // context.
        if (!TextUtils.isEmpty(prod.getStatusIcon()))
            return Color.parseColor(prod.getStatusIcon());
        return ContextCompat.getColor(BaseApplication.getInstance().getApplicationContext(), R.color.darkGrey);
    }
}
