/*
 * Binds one product field to a swipeable RecyclerView row. Text and integer fields show a title
 * and a value, and a URL value opens in a Custom Tab; image fields load through Glide behind a
 * progress bar. Swiping shows a tick and a cross: the tick starts a background validation job when
 * online, and the cross asks ScanResponseActivity to run a report job. Both record the field in
 * fieldAwaitingStatus and hand over the shared listener, which applies the answer on the UI
 * thread. Every context is cast to ScanResponseActivity, so any other host fails with a
 * ClassCastException.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.swipe.SwipeLayout;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper;
import com.lorriria.gss.sicpaconnectproduct.databinding.TitleAndValueRowBinding;
import com.lorriria.gss.sicpaconnectproduct.event.ExceptionEvent;
import com.lorriria.gss.sicpaconnectproduct.event.HistoryEvent;
import com.lorriria.gss.sicpaconnectproduct.job.ProductFieldValidationJob;
import com.lorriria.gss.sicpaconnectproduct.model.ProductFieldType;
import com.lorriria.gss.sicpaconnectproduct.model.ProductFields;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;
import com.lorriria.gss.sicpaconnectproduct.model.UpdatedValue;
import com.lorriria.gss.sicpaconnectproduct.utils.FinalScoreUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.NetworkUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.ProgressDialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;
import com.lorriria.gssd.ssavp.image.thread.UIThreadUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Instances are reused across rows, so each bind has to reset the views, backgrounds and click
 * listeners that an earlier bind may have changed.
 */
public class ProductResultBindingHolder extends RecyclerView.ViewHolder {
    private final TitleAndValueRowBinding binding;
    /**
     * The field currently bound. The listener compares it by reference with fieldAwaitingStatus to
     * tell whether the row still shows the field the answer belongs to.
     */
    private ProductFields productResult;
    /**
     * The field whose validation or report the listener waits for: by its answer the row may show another one.
     */
    private ProductFields fieldAwaitingStatus;
    /**
     * Taken from the layout's own backgrounds at construction, so a row that an earlier bind
     * painted grey can get its original background back. It is null when the layout has no
     * background.
     */
    private final Drawable.ConstantState mainLayoutBackground;
    private final Drawable.ConstantState swipeLayoutBackground;
    /**
     * Shared by the validation and report jobs. An ACTIONABLE status means nothing changed and is
     * ignored; any other status is applied to the verification, the row icon, Realm and the
     * history listeners.
     */
    public ValidateIconListener listener = new ValidateIconListener() {
        @Override
        public void isUpdate(int fieldStatus, UpdatedValue updatedValue) {
            // Posted to the UI thread because the body touches views and dismisses the progress
            // dialog.
            UIThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fieldStatus != ProductFieldStatus.ACTIONABLE.getValue()) {
                        ProductVerification productVerification = ((ScanResponseActivity) binding.title.getContext()).getProductVerification();

                        // The verification's overall status fields are replaced only when
                        // FinalScoreUtil sees a non-conformity for this status and the current
                        // final score, and the job supplied an update.
                        if (FinalScoreUtil.hasNonConformityReported(fieldStatus, productVerification.getFinalScore())) {
                            if (updatedValue != null) {
                                productVerification.setStatus(updatedValue.getStatus().toUpperCase());
                                productVerification.setStatusTxt(updatedValue.getStatusTxt());
                                productVerification.setStatusAuthTxt(updatedValue.getStatusAuthTxt());
                                productVerification.setIconType(updatedValue.getIconType());
                                productVerification.setGaugePercentage(updatedValue.getGaugePercentage());
                                productVerification.setFinalScore(updatedValue.getFinalScore());
                                productVerification.setStatusIcon(updatedValue.getStatusIcon());

                                ((ScanResponseActivity) ProductResultBindingHolder.this.itemView.getContext()).getReportedGaugeView(productVerification);
                                EventBus.getDefault().postSticky(new HistoryEvent.FinalScoreEvent(-7));
                            }
                        }
                        ProgressDialogUtil.dismiss();
                        // If the holder has been rebound to another field while the job ran, its
                        // icon stays as it is. The answer still belongs to the awaited field,
                        // whose schema is stored below.
                        if (fieldAwaitingStatus == productResult) {
                            setValueReportedIcon(fieldStatus);
                        }
                        // fieldAwaitingStatus is set by the tick or cross click before its job
                        // starts, so it names the field this status belongs to.
                        RealmHelper.updateProductFieldByVerificationId(BaseApplication.getInstance().getRealmInstance(),
                                fieldAwaitingStatus.getSchema(),
                                productVerification,
                                fieldStatus);
                        EventBus.getDefault().postSticky(new HistoryEvent());
                    }
                }
            });
        }
    };

    public ProductResultBindingHolder(TitleAndValueRowBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        // Captured before any bind can replace the backgrounds with a flat colour.
        mainLayoutBackground = constantStateOf(binding.mainLayout.getBackground());
        swipeLayoutBackground = constantStateOf(binding.swipeLayout.getBackground());
    }

    /**
     * Tolerates a null drawable, since a layout may have no background.
     */
    private static Drawable.ConstantState constantStateOf(Drawable drawable) {
        return drawable != null ? drawable.getConstantState() : null;
    }

    /**
     * Each call creates a new drawable from the shared constant state, so rows do not share one
     * mutable drawable instance.
     */
    private static Drawable newDrawableOf(Drawable.ConstantState state) {
        return state != null ? state.newDrawable() : null;
    }

    public void setProductResult(ProductFields productResult) {
        this.productResult = productResult;
        // Types are matched case-insensitively. A type other than text, integer or image leaves
        // the views as the previous bind set them; only the click listeners and the icon are
        // refreshed.
        if (productResult.getType().equalsIgnoreCase(ProductFieldType.TEXT.getType()) || productResult.getType().equalsIgnoreCase(ProductFieldType.INTEGER.getType())) {
            binding.title.setText(productResult.getTitle());
            binding.title.setVisibility(View.VISIBLE);
            binding.value.setVisibility(View.VISIBLE);
            binding.imageViewSwipe.setVisibility(View.VISIBLE);
            setValue(productResult);
            binding.image.setVisibility(View.GONE);
            binding.progress.setVisibility(View.GONE);

            // A field without a schema cannot be validated or reported. It is greyed out and its
            // swipe icon hidden, and setValueReportedIcon also disables swiping for it.
            if (TextUtils.isEmpty(productResult.getSchema())) {
                binding.mainLayout.setBackgroundColor(ContextCompat.getColor(binding.mainLayout.getContext(), R.color.cloud_grey));
                binding.swipeLayout.setBackgroundColor(ContextCompat.getColor(binding.swipeLayout.getContext(), R.color.cloud_grey));
                binding.imageViewSwipe.setVisibility(View.GONE);
            } else {
                // Restores the original look for a row that an earlier bind, for a schema-less
                // field, had painted grey.
                binding.mainLayout.setBackground(newDrawableOf(mainLayoutBackground));
                binding.swipeLayout.setBackground(newDrawableOf(swipeLayoutBackground));
            }
            // In right-to-left layouts the actions sit on the left edge and right swipes are
            // turned off; otherwise they sit on the right.
            binding.swipeLayout.setDragEdge(Util.isRightToLeft() ? SwipeLayout.DragEdge.Left : SwipeLayout.DragEdge.Right);
            binding.swipeLayout.setRightSwipeEnabled(!Util.isRightToLeft());
            List list = Arrays.asList(binding.imageViewSwipe.getContext().getResources().getStringArray(R.array.tab_order));
            // The swipe hint is shown only when the configured tab order includes a "report" tab.
            if (!list.contains("report")) {
                binding.imageViewSwipe.setVisibility(View.GONE);
            }
        } else if (productResult.getType().equalsIgnoreCase(ProductFieldType.IMAGE.getType())) {
            binding.title.setText(productResult.getTitle());
            binding.title.setVisibility(View.GONE);
            binding.value.setVisibility(View.GONE);
            binding.imageViewSwipe.setVisibility(View.GONE);
            binding.progress.setVisibility(View.VISIBLE);
            binding.image.setVisibility(View.VISIBLE);
            // The progress bar stays visible until Glide reports success or failure.
            loadImage(productResult.getValue(), binding.image, binding.progress);
        }

        // The swipe closes first, so the row is back at rest while the dialog shows. When offline,
        // an ExceptionEvent with the no-internet message is posted, no job starts and
        // fieldAwaitingStatus is left unchanged.
        binding.tick.setOnClickListener(view -> {
            binding.swipeLayout.close(true);
            if (NetworkUtil.hasInternet(view.getContext())) {
                fieldAwaitingStatus = productResult;
                // Creates the dialog before show is called.
                ProgressDialogUtil.getInstance(view.getContext());
                ProgressDialogUtil.show(view.getContext());
                BaseApplication.addJobInBackground(new ProductFieldValidationJob(listener, ((ScanResponseActivity) view.getContext()).getVerificationId(), productResult.getSchema()));
            } else {
                EventBus.getDefault().post(new ExceptionEvent(0, view.getContext().getString(R.string.no_internet_connection), null));
            }
        });

        // No connectivity check happens here; the activity's callFieldReportJob decides how the
        // report is sent.
        binding.cross.setOnClickListener(view -> {
            binding.swipeLayout.close(true);
            fieldAwaitingStatus = productResult;
            ((ScanResponseActivity)view.getContext()).callFieldReportJob(listener,productResult.getSchema());
        });
        // The status is used as an index into the enum's declaration order, so a value outside
        // that range throws an ArrayIndexOutOfBoundsException.
        setValueReportedIcon(productResult.getStatus());
    }

    private void setValue(ProductFields productFields) {
        // The paint flags and the click listener are set in both branches, so a recycled row never
        // keeps the link styling or the link handler of another field.
        if (productFields.hasUrlValue()) {
            final String valueUrl = productFields.getValue();
            binding.value.setText(valueUrl);
            // This replaces all paint flags with the underline alone, unlike the other branch,
            // which clears only the underline bit.
            binding.value.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            binding.value.setOnClickListener(view -> {
                CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                CustomTabsIntent customTabsIntent = customTabsBuilder.build();
                // Opens the link in a Custom Tab with the page title shown and sharing turned off.
                customTabsIntent.launchUrl((ScanResponseActivity)view.getContext(), Uri.parse(valueUrl));
            });
        } else {
            binding.value.setText(productFields.getValue());
            binding.value.setPaintFlags(binding.value.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            binding.value.setOnClickListener(null);
        }
    }

    /**
     * A drawable ID of 0 keeps the current image. Swiping is re-evaluated on every call, so a
     * field that leaves ACTIONABLE becomes locked.
     */
    private void setValueReportedIcon(int status) {
        ProductFieldStatus productFieldReportStatus = ProductFieldStatus.values()[status];
        if (productFieldReportStatus.getDrawableID() != 0) {
            binding.imageViewSwipe.setImageResource(productFieldReportStatus.getDrawableID());
        }
        List list = Arrays.asList(binding.imageViewSwipe.getContext().getResources().getStringArray(R.array.tab_order));
        // Swiping stays enabled only while the "report" tab is configured, the field has a schema and
        // is still ACTIONABLE. Once validated or reported, the row can no longer be swiped.
        binding.swipeLayout.setSwipeEnabled(list.contains("report") && status == ProductFieldStatus.ACTIONABLE.getValue()
                && !TextUtils.isEmpty(productResult.getSchema()));
    }

    /**
     * Loads through the application context with a 13000 ms timeout. Both callbacks return false,
     * so Glide still delivers the result or the failure to the ImageView itself.
     */
    private void loadImage(String imageUrl, ImageView imageView, ProgressBar progressBar) {
        RequestBuilder<Drawable> requestBuilder = Glide
                .with(BaseApplication.getInstance().getApplicationContext())
                .load(imageUrl)
                .timeout(13000);

        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // The placeholder is posted so that it runs after this callback returns and Glide
                // has passed the failure to the target. Otherwise Glide's own failure handling
                // could replace it.
                Handler handler = new Handler();
                handler.post(() -> imageView.setImageResource(R.drawable.placeholder));
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);
    }

    /**
     * Implemented by the holder's listener field. The status is always given, while updatedValue
     * may be null and is then skipped.
     */
    public interface ValidateIconListener {
        void isUpdate(int fieldStatus, UpdatedValue updatedValue);
    }
}
