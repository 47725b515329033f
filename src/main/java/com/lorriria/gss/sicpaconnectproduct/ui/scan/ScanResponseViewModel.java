/*
 * Holds the verification shown on the scan result screen and writes it into the activity's views.
 * setProductVerification must run first, because the UI methods read the stored view holder.
 * updateProductUI then animates the gauge up from 0, sets the icon, colors, labels and
 * visibilities, and binds the field list. reportedFieldGaugeView later swaps in an updated
 * verification and animates from the remembered gauge value to the new one. Status colors come
 * from the product's statusIcon string, which Color.parseColor turns into a color int.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.ProductFields;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;
import com.lorriria.gss.sicpaconnectproduct.utils.DateUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import io.realm.RealmList;

public class ScanResponseViewModel extends ViewModel {
    private ProductVerification product;
    private ScanResponseActivity.ViewHolder viewHolder;
    private boolean isFromHistory;
    private long datetime;
    private String hrc;

    /**
     * The starting point of the next gauge animation. updateProductUI sets it to the product's
     * percentage, and an "INVALID" report result pins it to 50.
     */
    private int initialGaugeVal;

    /**
     * This constructor sets only the product, so the holder and flags stay unset until
     * setProductVerification is called.
     */
    public ScanResponseViewModel(ProductVerification product){
        this.product=product;
    }

    public ScanResponseViewModel(){
    }

    public void setProductVerification(ProductVerification productVerification, ScanResponseActivity.ViewHolder viewHolder,boolean isFromHistory,long dateTime, String hrc) {
        this.product = productVerification;
        this.viewHolder=viewHolder;
        this.isFromHistory=isFromHistory;
        this.datetime=dateTime;
        this.hrc=hrc;
    }

    /**
     * Returns null when no product is stored yet.
     */
    public String getVerificationID() {
        if(product!=null) {
            return product.getVerificationId();
        } else {
                return null;
        }
    }

    public String getStatus() {
        if(product!=null) {
            return product.getStatus();
        } else {
            return null;
        }
    }

    /**
     * ScanResponseActivity.getVerificationId calls this variant, which reads the product without a
     * null check, so a product must already be set.
     */
    public String getVerificationId() {
        if(product.getVerificationId()!=null){
            return product.getVerificationId();
        } else {
            return null;
        }
    }

    public RealmList<ProductFields> getProduct(){
        if(product.getProductFields()!=null){
            return product.getProductFields();
        } else {
            return null;
        }
    }

    public ProductVerification getProductVerification() {
        return this.product;
    }

    //product fields exist and are meant to be shown
    private boolean isProductShow(){
        if (product.getProductFields() != null) {
            if (product.isShowProductInfo()) {
                return true;
            }
        }
        return false;
    }

    //gauge icon based on the icon type
    private int getDrawableIdByIconType() {
        if (!TextUtils.isEmpty(product.getIconType())) {
            switch (product.getIconType()) {
                case "GENUINE" : return R.drawable.checkmark_white;
                case "FAKE" : return R.drawable.cross_white;
                case "SUSPICIOUS" : return R.drawable.exclamationmark_white;
                case "UNKNOWN" : return R.drawable.questionmark_white;
                default : return android.R.color.transparent;
            }
        } else {
            return android.R.color.transparent;
        }
    }

    /**
     * Falls back to the localized verification_failed text from the application's resource
     * provider.
     */
    private String statusLabel() {
        if (!TextUtils.isEmpty(product.getStatusTxt())) {
            return product.getStatusTxt();
        } else {
            return BaseApplication.getInstance().getResourceProvider().getString(R.string.verification_failed);
        }
    }

    /**
     * Also sets statusAuthTxt's visibility as a side effect: visible when auth text exists, gone
     * otherwise, with "" returned in that case.
     */
    private String statusAuthLabel() {
        if (!TextUtils.isEmpty(product.getStatusAuthTxt())) {
            viewHolder.statusAuthTxt.setVisibility(VISIBLE);
            return product.getStatusAuthTxt();
        } else {
            viewHolder.statusAuthTxt.setVisibility(GONE);
        }
        return "";
    }

    private String getStatusDesc(){
        if (!TextUtils.isEmpty(product.getStatusDescription())) {
            return product.getStatusDescription();
        } else {
            return "";
        }
    }

    /**
     * statusIcon holds a color string such as "#FF0000". Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse, and an empty value falls back to
     * darkGrey.
     */
    private int getStatusColorId() {
        if (!TextUtils.isEmpty(product.getStatusIcon())) {
            return Color.parseColor(product.getStatusIcon());
        } else {
            return ContextCompat.getColor(viewHolder.getView().getContext(), R.color.darkGrey);
        }
    }

    /**
     * The date row is shown only when opened from history. A datetime of 0 means no time was
     * passed and leaves the text empty.
     */
    private void setDateTimeUI() {
        viewHolder.datetime.setVisibility(isFromHistory ? VISIBLE : GONE);
        viewHolder.datetime.setText(datetime !=0L?  DateUtil.getDateTime(datetime): "");


    }

    /**
     * The swipe box and the gauge separator are mutually exclusive. For example, with no auth text
     * and the hand icon off, the box is GONE and the separator VISIBLE, and any auth text or the
     * hand icon flips both. The info button appears only when doesInfoDialogShown holds.
     */
    void updateProductUI() {
        Context context=viewHolder.getView().getContext();
        initialGaugeVal = product.getGaugePercentage();
        viewHolder.gaugeView.animateGauge(0, initialGaugeVal, 1);
        viewHolder.gaugeView.changeIconAndColor(context,getDrawableIdByIconType(),getStatusColorId(),viewHolder.gaugeView);
        setDateTimeUI();
        viewHolder.status.setText(statusLabel());
        viewHolder.status.setTextColor(getStatusColorId());
        viewHolder.statusAuthTxt.setText(statusAuthLabel());
        viewHolder.swipeHandIcon.setVisibility(product.isHandIcon()? VISIBLE : GONE);
        viewHolder.swipeHandIcon.setScaleX(Util.isRightToLeft() ? -1 : 1);
        viewHolder.swipeBox.setVisibility((TextUtils.isEmpty(product.getStatusAuthTxt()) && !product.isHandIcon()) ? GONE : VISIBLE);
        viewHolder.separatorGaugeView.setVisibility((TextUtils.isEmpty(product.getStatusAuthTxt()) && !product.isHandIcon()) ? VISIBLE : GONE);
        viewHolder.infoButton.setVisibility(doesInfoDialogShown() ? VISIBLE: GONE);
        // Both branches bind the same list; the field list is shown whenever it is not empty,
        // whatever showProductInfo says; a null list shows no fields.
        if(isProductShow()) {
            setRecyclerView(product.getProductFields());
        } else if(product.getProductFields() != null && product.getProductFields().size() > 0) {
            setRecyclerView(product.getProductFields());
        }
    }

    /**
     * Each call creates a new adapter over the given list and adds a vertical divider decoration
     * using the root view's context.
     */
    private void setRecyclerView(RealmList<ProductFields> product) {
        ProductResultAdapter adapter = new ProductResultAdapter(product);
        viewHolder.recyclerView.setAdapter(adapter);
        viewHolder.recyclerView.addItemDecoration(new DividerItemDecoration(viewHolder.getView().getContext(), DividerItemDecoration.VERTICAL));
        viewHolder.recyclerView.setFocusable(false);
    }

    /**
     * A layout direction of 1 is View.LAYOUT_DIRECTION_RTL. In that case both texts align to END,
     * otherwise to START.
     */
    private void configureLTR(TextView status, TextView statusAuthtxt) {
        if(status.getContext().getResources().getConfiguration().getLayoutDirection()==1) {
            status.setGravity(Gravity.END);
            statusAuthtxt.setGravity(Gravity.END);
        } else {
            status.setGravity(Gravity.START);
            statusAuthtxt.setGravity(Gravity.START);
        }
    }

    /**
     * Replaces the stored product and animates from initialGaugeVal to the new percentage. Unlike
     * getStatusColorId, statusIcon is parsed here with no darkGrey fallback, so the result must
     * carry a color string. initialGaugeVal changes only for "INVALID", to 50. For example, after
     * a first display at 80, a report result of 90 animates from 80 to 90, and the next one starts
     * from 80 again.
     */
    void reportedFieldGaugeView(ProductVerification result) {
        this.product=result;
        Context context=viewHolder.getView().getContext();
        viewHolder.gaugeView.animateGauge(initialGaugeVal, product.getGaugePercentage(), 1);
        viewHolder.gaugeView.changeIconAndColor(context,getDrawableIdByIconType(),Color.parseColor(product.getStatusIcon()),viewHolder.gaugeView);
        viewHolder.status.setTextColor(Color.parseColor(product.getStatusIcon()));
        viewHolder.status.setText(statusLabel());
        viewHolder.statusAuthTxt.setText(statusAuthLabel());
        if (result.getStatus().equals("INVALID")) {
            initialGaugeVal = 50;
        }
    }

    /**
     * Requires a non-null info button with a non-empty title and message, the same values
     * showInfoDialog puts into the dialog.
     */
    public boolean doesInfoDialogShown() {
        return product.getInfoButton() != null && !TextUtils.isEmpty(product.getInfoButton().getTitle()) && !TextUtils.isEmpty(product.getInfoButton().getMessage());
    }
}
