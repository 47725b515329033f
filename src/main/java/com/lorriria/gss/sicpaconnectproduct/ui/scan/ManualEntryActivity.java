/*
 * Lets the user type a product code and enables verification only when the text fully matches the
 * manual-entry regex of the selected product type. Verification runs through
 * ScannerAndManualComponentController, and results come back as EventBus events handled on the
 * main thread. A colour-shift configuration has its images saved, and a colour-shift answer starts
 * the product scan job. A verification result opens the response screen, and a job-1 error opens
 * the generic error screen. ColourShiftVerificationActivity opens this screen with location
 * checking off when its images fail.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.databinding.ActivityManualEntryBinding;
import com.lorriria.gss.sicpaconnectproduct.event.ColorShiftEvent;
import com.lorriria.gss.sicpaconnectproduct.event.ExceptionEvent;
import com.lorriria.gss.sicpaconnectproduct.event.ScanEvent;
import com.lorriria.gss.sicpaconnectproduct.model.ColorshiftConfiguration;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;
import com.lorriria.gss.sicpaconnectproduct.model.SelectorField;
import com.lorriria.gss.sicpaconnectproduct.model.VersionCheckingResponse;
import com.lorriria.gss.sicpaconnectproduct.ui.BaseActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.GenericErrorActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.ColorshiftLifecycleExtensionKt;
import com.lorriria.gss.sicpaconnectproduct.utils.DialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.NetworkUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.ProgressDialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceSDK;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManualEntryActivity extends BaseActivity {

    private ActivityManualEntryBinding binding;
    private ScannerAndManualComponentController controller;
    /**
     * Matched against the whole input; holds "" when the product type has no regex, in which case
     * only empty text matches.
     */
    String regexAndroid;

    private static final String CHECK_LOCATION_NEEDED = "is_check_location_needed";

    /**
     * checkLocation true asks for location permission on create; false or an absent extra skips
     * it.
     */
    public static void start(Context context, boolean checkLocation) {
        Intent starter = new Intent(context, ManualEntryActivity.class);
        starter.putExtra(CHECK_LOCATION_NEEDED, checkLocation);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityManualEntryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        controller = new ScannerAndManualComponentController(this);

        if(getIntent().hasExtra(CHECK_LOCATION_NEEDED)
                && getIntent().getBooleanExtra(CHECK_LOCATION_NEEDED, false)) {
            checkLocationPermission(null,false);
        }

        // The selected product type is stored as JSON in shared preferences and parsed again on
        // each create.
        SelectorField selectorField = SelectorField.fromJson(SharedPreferenceSDK.getProductTypeSelected(this));
        regexAndroid = (!TextUtils.isEmpty(selectorField.getManualEntry().getManualEntryRegex())) ? selectorField.getManualEntry().getManualEntryRegex() : "";

        binding.editTextProductId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every edit. A match enables the blue verify button and clears the error;
            // otherwise the button turns grey and disabled and the layout shows an error state
            // with a blank message.
            @Override
            public void afterTextChanged(Editable editable) {
                binding.verifyButton.setEnabled(editable.toString().matches(regexAndroid));
                binding.verifyButton.setBackground(ContextCompat.getDrawable(ManualEntryActivity.this,
                        editable.toString().matches(regexAndroid) ? R.drawable.blue_button : R.drawable.grey_button));
                if (editable.toString().matches(regexAndroid)) {
                    binding.productIdTextInputLayout.setError(null);
                } else {
                    binding.productIdTextInputLayout.setError(" ");
                }
            }
        });
        binding.verifyButton.setOnClickListener(v -> verifying());
    }

    /**
     * Checks connectivity first, then repeats the regex check, and a code that does not match is
     * silently ignored. initProgress runs before the request is built. The trimmed code goes into
     * the request, while the raw text is passed to checkingBarcodeOrColourShift.
     */
    public void verifying() {
            if (NetworkUtil.hasInternet(ManualEntryActivity.this)) {
                if (Pattern.compile(regexAndroid).matcher(binding.editTextProductId.getText()).matches()) {
                    controller.initProgress();
                    controller.updateRequestForManualEntry(binding.editTextProductId.getText().toString().trim());
                    controller.checkingBarcodeOrColourShift(binding.editTextProductId.getText().toString());
                }
            } else {
                showNoConnectionDialog();
            }
    }

    private void showNoConnectionDialog() {
        DialogUtil.createDialog(ManualEntryActivity.this, getString(R.string.manual_code_entry), getString(R.string.no_internet_connection_error), "", getString(com.ontbee.legacyforks.cn.pedant.SweetAlert.R.string.dialog_ok), false,
                (sweetAlertDialog, i) -> sweetAlertDialog.dismiss(), (sweetAlertDialog, i) -> sweetAlertDialog.dismiss()).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ColorshiftConfiguration colorshiftConfiguration) {
        if (colorshiftConfiguration != null) {
            ColorshiftLifecycleExtensionKt.saveColorshiftImages(
                    colorshiftConfiguration,
                    BaseApplication.getInstance().getRealmInstance(),
                    this);
        }
        EventBus.getDefault().removeStickyEvent(colorshiftConfiguration);
    }

    /**
     * Sticky, so a ColorShiftEvent posted by ColourShiftVerificationActivity while this screen is
     * not registered still arrives on registration. The yes/no answer goes to callProductScanJob,
     * and the event is then removed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ColorShiftEvent event) {
        controller.callProductScanJob(event.isColorShift());
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanEvent.ProductVerify event) {
        ProgressDialogUtil.dismiss();
        if (event.getVerifyProduct() != null) {
            ProductVerification productVerification = event.getVerifyProduct();
            productVerification.setHrc(controller.getHRC());
            ScanResponseActivity.start(this, productVerification, false, 0 , productVerification.getHrc());
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VersionCheckingResponse versionCheckingResponse) {
        // Progress is dismissed before the inherited version-check dialog is shown for the
        // response.
        ProgressDialogUtil.dismiss();
        onVersionCheckingDialog(versionCheckingResponse, this, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExceptionEvent event) {
        // Only errors for job id 1 are handled here; others are ignored. An empty description or
        // title falls back to server_error or verification_failed.
        if (event.getJobId() == 1) {
            ProgressDialogUtil.dismiss();
                GenericErrorActivity.start(this,
                        (TextUtils.isEmpty(event.getDescriptionMessage())) ? getString(R.string.server_error) : event.getDescriptionMessage(),
                        (TextUtils.isEmpty(event.getTitleMessage())) ? getString(R.string.verification_failed) : event.getTitleMessage());
        }
    }
}
