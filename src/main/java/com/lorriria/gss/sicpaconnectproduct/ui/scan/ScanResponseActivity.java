/*
 * Shows the verification result of one scanned product and lets the user start a problem report
 * from it. The static start method puts the product parcel, scan time, a history flag and an
 * optional code into the intent. onCreate reads them back, stores fresh scans locally when the
 * history screen is enabled, and hands the product and a view holder to the view model, which
 * draws the gauge, status texts and field list. Report requests queue a background schema job, and
 * its success or failure comes back through the EventBus subscriber methods, which close the
 * shared progress dialog and then open the report screen or show the error. The chosen field
 * listener and final score are kept in fields between the request and that callback.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper;
import com.lorriria.gss.sicpaconnectproduct.databinding.ActivityScanResponseBinding;
import com.lorriria.gss.sicpaconnectproduct.event.ExceptionEvent;
import com.lorriria.gss.sicpaconnectproduct.event.HistoryEvent;
import com.lorriria.gss.sicpaconnectproduct.event.ReportSchemaEvent;
import com.lorriria.gss.sicpaconnectproduct.job.GetReportSchemaJob;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;
import com.lorriria.gss.sicpaconnectproduct.model.VersionCheckingResponse;
import com.lorriria.gss.sicpaconnectproduct.ui.BaseActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement.BaseSection;
import com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement.CustomTemplateController;
import com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement.SectionElement;
import com.lorriria.gss.sicpaconnectproduct.ui.report.addReport.ReportActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.supportPhone.SupportedPhoneActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.DialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.NetworkUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.ProgressDialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;
import com.lorriria.gss.sicpaconnectproduct.widgets.GaugeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanResponseActivity extends BaseActivity {

    private static final String TAG = ScanResponseActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult by start, so the launching activity gets this
     * screen's result back under 22.
     */
    public static final int REPORT_CODE_RESULT = 22;
    /**
     * Intent extra keys shared by start and onCreate. If a key is renamed on only one side,
     * onCreate's hasExtra check fails and the whole result setup is skipped; HRC is read but is
     * not part of that check.
     */
    private static final String PRODUCT_INFO = "info";
    private static final String PRODUCT_SCANNED_DATETIME = "scanned_datetime";
    private static final String FROM_PRODUCT_HISTORY = "from_product_history";
    private static final String HRC = "hrc";
    private ActivityScanResponseBinding binding;
    /**
     * Starts empty rather than null, so a report request made before a product is loaded passes ""
     * as the id to the job.
     */
    private String verificationId="";
    private ProductVerification product;
    /**
     * Set by callFieldReportJob, cleared by onReport, and handed to ReportActivity when the schema
     * arrives, so it always belongs to the latest request.
     */
    private ProductResultBindingHolder.ValidateIconListener validateListener;
    private ScanResponseViewModel vm;
    /**
     * Taken from the product in onCreate, replaced when a sticky FinalScoreEvent arrives, and
     * passed to the report screen.
     */
    private int mFinalScore;

    public ScanResponseActivity() {

    }

    /**
     * The context is cast to AppCompatActivity, so callers must pass an activity.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an instance of this screen already in the task to the
     * front instead of stacking a new one.
     */
    public static void start(Context context, ProductVerification productVerification, boolean fromProductHistory, long dateTime, @Nullable String hrc) {
            Intent intent = new Intent(context, ScanResponseActivity.class);
            intent.putExtra(PRODUCT_INFO, productVerification);
            intent.putExtra(PRODUCT_SCANNED_DATETIME, dateTime);
            intent.putExtra(FROM_PRODUCT_HISTORY, fromProductHistory);
            intent.putExtra(HRC, hrc);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ((AppCompatActivity) context).startActivityForResult(intent, REPORT_CODE_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding=ActivityScanResponseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        vm = ViewModelProviders.of(ScanResponseActivity.this).get(ScanResponseViewModel.class);
        // All three extras must be present. Otherwise no product is loaded and the view model
        // never receives a view holder.
        if (getIntent().hasExtra(PRODUCT_INFO) && getIntent().hasExtra(FROM_PRODUCT_HISTORY) && getIntent().hasExtra(PRODUCT_SCANNED_DATETIME)) {
            product = getIntent().getParcelableExtra(PRODUCT_INFO);
            verificationId = product.getVerificationId();
            mFinalScore = product.getFinalScore();
            ViewHolder viewHolder = new ViewHolder(binding);
            boolean fromProductHistory = getIntent().getBooleanExtra(FROM_PRODUCT_HISTORY, false);
            long dateTime=getIntent().getLongExtra(PRODUCT_SCANNED_DATETIME,0);
            String hrc=getIntent().getStringExtra(HRC);
            // Only fresh scans are written, and only when the resource flag enables the history
            // screen, so reopening an entry from history does not insert it again.
            if(!fromProductHistory && getResources().getBoolean(R.bool.history_screen_enable)) {
                updateDB(product);
            }
            // setProductVerification must come first, because updateProductUI reads the holder and
            // product stored by it.
            vm.setProductVerification(product, viewHolder, fromProductHistory,dateTime,hrc);
            vm.updateProductUI();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The same history flag picks the title: R.string.title_activity when opened from
            // history, R.string.scan for a fresh scan.
            getSupportActionBar().setTitle(getString(getIntent().getBooleanExtra(FROM_PRODUCT_HISTORY,false)? R.string.title_activity:R.string.scan));
        }
    }

    /**
     * The insert is skipped only for a product with zero fields and status exactly "VALID", and
     * every other product goes to RealmHelper. The HistoryEvent is posted as sticky in both cases,
     * so a subscriber that registers later still receives it.
     */
    void updateDB(ProductVerification besProductResponse){
        if (besProductResponse != null && besProductResponse.getProductFields().size() == 0
                && besProductResponse.getStatus().equals("VALID")) {
            Log.e(TAG, "onCreate: No Product to insert in local db");
        } else {
            RealmHelper.insertScannedProduct(BaseApplication.getInstance().getRealmInstance(), besProductResponse);
        }
        EventBus.getDefault().postSticky(new HistoryEvent());
    }


    /**
     * When the product allows reporting, this adds both the toolbar report item and a "report a
     * problem" action block built into baseContainer, and both end in onReport. It returns true
     * whether or not anything was added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(product.isShowReportButton()){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.report_menu, menu);

            CustomTemplateController.ActionButtonCallback callback = view -> onReport();
            BaseSection baseSection = new BaseSection();
            SectionElement sectionElement = new SectionElement(this, "");
            sectionElement.addElement(
                    new CustomTemplateController(this, getString(R.string.report_a_problem_title), R.layout.custom_action_template, callback));
            baseSection.addSection(sectionElement);
            baseSection.createViews(binding.baseContainer);
        }
        return true;
    }
    //Dialog to show the phone list
    public void showInfoDialog(View view)
    {
        // An empty phone-list button text is passed as "" rather than null. The first listener
        // opens SupportedPhoneActivity and the second only dismisses the dialog.
        DialogUtil.createDialog(this,
                product.getInfoButton().getTitle(),
                product.getInfoButton().getMessage(),
                (TextUtils.isEmpty(product.getInfoButton().getPhoneListButtonText())) ? "" : product.getInfoButton().getPhoneListButtonText(),
                getString(com.ontbee.legacyforks.cn.pedant.SweetAlert.R.string.dialog_ok),
                false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(ScanResponseActivity.this, SupportedPhoneActivity.class));
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home behaves like back, and the report item goes through the same onReport path as the
        // action block.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.nav_report:
                onReport();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the id from the view model's product, not from the verificationId field. The two
     * differ once getReportedGaugeView has swapped in a new verification.
     */
    public String getVerificationId() {
        return vm.getVerificationId();
    }

    public ProductVerification getProductVerification() {
        return vm.getProductVerification();
    }

    /**
     * Forwards an updated verification so the gauge animates from its previous value to the new
     * one. This replaces the product held by the view model but not this activity's product field.
     */
    public void getReportedGaugeView(ProductVerification productVerification){
        vm.reportedFieldGaugeView(productVerification);
    }

    //keeps the listener and requests the report schema for a field report
    public void callFieldReportJob(ProductResultBindingHolder.ValidateIconListener listener,String key) {
        // The listener must be stored before the job is queued, because onGetSchemaListener reads
        // it when the schema arrives.
        this.validateListener = listener;

        callReportSchemaInBackground(key);
    }

    //requests the general report schema; no field is reported
    public void onReport() {
        // A null listener marks a general report that is not tied to any field.
        validateListener = null;
        callReportSchemaInBackground("sconnect.v4.report");
    }

    public void callReportSchemaInBackground(String key){
        // Only the key "sconnect.v4.report", matched ignoring case, counts as the old schema.
        // Online, a progress dialog is shown and GetReportSchemaJob is queued, and its outcome
        // arrives in onGetSchemaListener or the ExceptionEvent handler. Offline, a general report
        // opens ReportActivity directly if a non-empty schema is stored under that key. A field
        // report, or a general report with nothing stored, only shows the no-connection toast. For
        // example, onReport offline with a stored schema calls ReportActivity.start(this) without
        // status, score or listener.
        boolean useOldSchema = key.equalsIgnoreCase("sconnect.v4.report");
        if (NetworkUtil.hasInternet(this)) {
            ProgressDialogUtil.getInstance(ScanResponseActivity.this);
            ProgressDialogUtil.show(ScanResponseActivity.this);
            BaseApplication.addJobInBackground(new GetReportSchemaJob(verificationId,key));
        } else if (useOldSchema
                && !TextUtils.isEmpty(SharedPreferenceStore.getValue(this, "sconnect.v4.report", ""))) {
            ReportActivity.start(this);
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    private String getProductStatusForContext(){
        return product.getStatus();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSchemaListener(ReportSchemaEvent.ReportSchemaSuccessEvent reportSchemaSuccessEvent) {
        // Closes the progress dialog, then opens the report screen with the original product's
        // status, the id, the latest final score, the received schema and the listener from the
        // request (null for a general report).
        ProgressDialogUtil.dismiss();
        String reportSchema = reportSchemaSuccessEvent.getReportSchema();
        ReportActivity.start(ScanResponseActivity.this, getProductStatusForContext(), verificationId,mFinalScore, reportSchema, validateListener);
    }

    /**
     * Sticky, so a score posted before this screen subscribed is still delivered. It is removed
     * after reading so it is not replayed on the next registration.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HistoryEvent.FinalScoreEvent finalScoreEvent){
        mFinalScore=finalScoreEvent.getFinalScore();
        EventBus.getDefault().removeStickyEvent(finalScoreEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExceptionEvent event) {
        // For job id 2, the open progress dialog itself is turned into a cancelable error dialog
        // carrying the server message, and dismissing it cancels and clears the shared dialog. The
        // event is removed from the sticky store only in this branch, and nothing happens if no
        // dialog exists. Any other id closes the progress dialog and shows the message as a toast.
        if (event.getJobId()== 2) {
            SweetAlertDialog dialog = ProgressDialogUtil.getDialog();
            if (dialog != null) {
                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog.setTitleText(getString(R.string.server_error_title));
                dialog.setContentText(event.getDescriptionMessage());
                dialog.setCancelable(true);

                dialog.setOnDismissListener(dialog1 -> {
                    dialog.cancel();
                    ProgressDialogUtil.dismiss();
                });
                EventBus.getDefault().removeStickyEvent(event);
            }
        } else {
            ProgressDialogUtil.dismiss();
            Toast.makeText(ScanResponseActivity.this, event.getDescriptionMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes any progress dialog, then lets BaseActivity's onVersionCheckingDialog handle the
     * response, with null as its third argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VersionCheckingResponse response) {
        ProgressDialogUtil.dismiss();
        onVersionCheckingDialog(response, ScanResponseActivity.this, null);
    }

    /**
     * Copies the binding's views into package-visible fields that ScanResponseViewModel reads
     * directly. getView returns the root, which is used as the source of a Context.
     */
    static class ViewHolder {
        private final View mView;
        NestedScrollView scrollView;
        TextView status;
        TextView statusAuthTxt;
        TextView datetime;
        RecyclerView recyclerView;
        GaugeView gaugeView;
        LinearLayout swipeBox;
        ImageView swipeHandIcon;
        View separatorGaugeView;
        ImageView infoButton;

        ViewHolder(ActivityScanResponseBinding binding) {
            this.mView = binding.getRoot();
            scrollView = binding.scrollView;
            status = binding.status;
            statusAuthTxt = binding.statusAuthTxt;
            datetime = binding.datetime;
            datetime = binding.datetime;
            recyclerView = binding.recyclerView;
            gaugeView = binding.gaugeView;
            swipeHandIcon = binding.swipeHandIcon;
            swipeBox = binding.swipeBox;
            separatorGaugeView = binding.separatorGaugeView;
            infoButton = binding.infoButton;
        }

        public View getView() {
            return mView;
        }
    }
}
