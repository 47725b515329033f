/*
 * Turns a scanner decode or a manually typed code into a VerificationRequest, then sends the flow
 * to the barcode scanner, to colour-shift verification or to the product scan job.
 * onProcessingAfterScanning pauses scanning and shows progress, or marks the operation cancelled
 * when the scan fragment is gone. onDecoded then builds the request and calls
 * checkingBarcodeOrColourShift. The colour-shift path matches the stored code against stamp
 * regexes kept in Realm and opens the verification screen with a stored, downloaded or default
 * configuration. callProductScanJob later adds the colour-shift result to the request and queues
 * the job. verificationRequest and mHrc are static, so every instance shares them.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper;
import com.lorriria.gss.sicpaconnectproduct.job.ColorshiftConfigurationJob;
import com.lorriria.gss.sicpaconnectproduct.job.ProductScanJob;
import com.lorriria.gss.sicpaconnectproduct.model.ColorShiftImage;
import com.lorriria.gss.sicpaconnectproduct.model.ColorshiftConfiguration;
import com.lorriria.gss.sicpaconnectproduct.model.GeolocationTextData;
import com.lorriria.gss.sicpaconnectproduct.model.InitialStampConfiguration;
import com.lorriria.gss.sicpaconnectproduct.model.SelectorField;
import com.lorriria.gss.sicpaconnectproduct.model.Stamp;
import com.lorriria.gss.sicpaconnectproduct.model.VerificationRequest;
import com.lorriria.gss.sicpaconnectproduct.ui.GenericErrorActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.InitialScanAndLocationActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.MainActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.LocaleHelper;
import com.lorriria.gss.sicpaconnectproduct.utils.NetworkUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.ProgressDialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceSDK;
import com.lorriria.gss.sicpaconnectproduct.widgets.BottomNavigationViewHelper;
import com.lorriria.gssd.ssavp.image.thread.UIThreadUtils;
import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.api.scanning.NsPrerequisitesProvider;
import com.lorriria.ns.android.api.scanning.NsScannerLiveConfig;
import com.lorriria.ns.image.serializer.ImagesSerializer;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ScannerAndManualComponentController implements NSScannerContract {

    /**
     * Written by onDecoded and updateRequestForManualEntry and read by callProductScanJob, so one
     * of those two must run before callProductScanJob.
     */
    public static VerificationRequest verificationRequest;
    private static final String CLASSNAME = ScannerAndManualComponentController.class.getSimpleName();
    /**
     * Static code from the last decode or manual entry; checkingColourShift and
     * checkingBarcodeOrColourShift match it against regexes.
     */
    private static String mHrc = "";
    private final Context context;
    private ScanFragment.ScannerCallback scannerCallback;
    private SelectorField mSelectorField;
    private Realm realmInstance;
    /**
     * Set when a decode finishes after the scan fragment has left; onDecoded consumes it and drops
     * that one report.
     */
    private boolean isOperationCancelled = false;
    ColorShiftImage defaultColorshiftImage = null;
    /**
     * Holds a SupportedPhoneEnum value, not the enum; projectAndSdkConfig replaces the ERROR start
     * value.
     */
    private int supportedPhoneStatus = SupportedPhoneEnum.ERROR.getValue();

    public ScannerAndManualComponentController(Context context) {
        this.context = context;
        projectAndSdkConfig();
        setRealmInstance();
    }

    ScannerAndManualComponentController(Context context, ScanFragment.ScannerCallback scannerCallback, NsScannerLiveConfig nsScannerLiveConfig) {
        this.context = context;
        this.scannerCallback = scannerCallback;
        projectAndSdkConfig();
        // The stored symbol type is an enum constant name, so valueOf throws
        // IllegalArgumentException for any other text; projectAndSdkConfig must run first because
        // it sets mSelectorField.
        nsScannerLiveConfig.setDetectableSymbol(DetectableSymbolConnectEnum.valueOf(mSelectorField.getSymbolType()).converterToNSDetectableSymbol());
        setRealmInstance();
    }

    @Override
    public void setPrerequisites(Context context, NsPrerequisitesProvider prerequisitesProvider, NsScannerLiveConfig liveConfig) {
    }

    private void projectAndSdkConfig() {
        // Reads the selected product type from shared preferences each time a controller is built.
        supportedPhoneStatus = SupportedPhoneEnum.getSupportedPhoneStatus(context);
        mSelectorField = SelectorField.fromJson(SharedPreferenceSDK.getProductTypeSelected(context));
        defaultColorshiftImage = mSelectorField.getColorShiftImage();
    }

    /************ COLORSHIFT ***************/
    void checkingColourShift() {
        // Runs on the UI thread, the same thread setRealmInstance uses to obtain realmInstance.
        UIThreadUtils.runOnUiThread(() -> {
            if (context.getResources().getBoolean(R.bool.color_shift_feature_enable)) {
                RealmResults<InitialStampConfiguration> realmResults = RealmHelper.queryStampConfigurations(realmInstance);
                // No stored stamp configuration, or an empty brand list, falls back to the default
                // colour-shift image.
                if (realmResults.isEmpty() || Objects.requireNonNull(realmResults.first()).getBrands().size() <= 0) {
                    handleDefaultColorshift();
                    return;
                }
                InitialStampConfiguration initStampConfig = realmResults.first();
                if (!initStampConfig.getBrands().isEmpty()) {
                    // The first stamp whose regex matches wins: if brands 0 and 2 both match,
                    // brand 0 is used. No match ends in the default image.
                    for (int j = 0; j < initStampConfig.getBrands().size(); j++) {
                        Stamp stamp = initStampConfig.getBrands().get(j);
                        if (stamp != null) {
                            // String.matches needs the whole code to match.
                            String filterRegex = stamp.getRegex();
                            if (mHrc.matches(filterRegex)) {
                                colorshiftHandler(stamp);
                                return;
                            }
                        }
                    }
                    handleDefaultColorshift();
                } else {
                    handleDefaultColorshift();
                }
            } else {
                disablingColourShift();
            }
        });
    }

    /**
     * Three cases: nothing stored starts a download; a stored version equal to the stamp's is
     * reused; a different version is replaced.
     */
    private void colorshiftHandler(Stamp stamp) {
        ColorshiftConfiguration colorshiftConfiguration = RealmHelper.queryColorshiftConfigurationById(realmInstance, stamp.getId());
        if (colorshiftConfiguration == null) {
            handleNewColorshift(stamp);
        } else {
            if (stamp.getColorshiftVersion() == colorshiftConfiguration.getVersion()) {
                handleSameColorshift(colorshiftConfiguration);
            } else {
                handleUpdateColorshift(stamp);
            }
        }
    }

    private void handleSameColorshift(ColorshiftConfiguration colorshiftConfiguration) {
        // A null image tells the screen to use the stored configuration found by id.
        ColourShiftVerificationActivity.start(context, colorshiftConfiguration.getId_colorshift(), null);
    }

    private void handleUpdateColorshift(Stamp stamp) {
        if (NetworkUtil.hasInternet(context)) {
            // The old configuration is removed only when online; offline, the stored one stays and
            // the default image is shown.
            RealmHelper.removeColorshiftConfigurationById(realmInstance, stamp.getId());
            handleNewColorshift(stamp);
        } else {
            handleDefaultColorshift();
        }
    }

    private void handleDefaultColorshift() {
        // Id 0 with the image from the selected product type marks the default case.
        ColourShiftVerificationActivity.start(context, 0, defaultColorshiftImage.getColorShiftImage());
    }

    private void setRealmInstance() {
        UIThreadUtils.runOnUiThread(() -> realmInstance = BaseApplication.getInstance().getRealmInstance());
    }

    private void handleNewColorshift(Stamp stamp) {
        if (NetworkUtil.hasInternet(context)) {
            // Only queues a download of the configuration for this stamp id; no screen opens here.
            BaseApplication.addJobInBackground(new ColorshiftConfigurationJob(stamp.getId()));
        } else {
            handleDefaultColorshift();
        }
    }

    private void disablingColourShift() {
        // A null result leaves the colour-shift value as SKIPPED.
        callProductScanJob(null);
    }

    private String scannerType(String symbolType) {
        // Compares against getType(), while onDecoded compares symbol types against name(); any
        // other type is reported as UNKNOWN.
        if (symbolType.equals(DetectableSymbolConnectEnum.QR.getType())
                || symbolType.equals(DetectableSymbolConnectEnum.HRC.getType())
                || symbolType.equals(DetectableSymbolConnectEnum.DMX.getType())
                || symbolType.equals(DetectableSymbolConnectEnum.MANUAL.getType())) {
            return symbolType;
        }

        return DetectableSymbolConnectEnum.UNKNOWN.getType();
    }

    void callProductScanJob(Boolean colorshift) {
        // Stays SKIPPED unless a result is given and the feature is on: callProductScanJob(true)
        // with the feature enabled sends {"true"}.
        String[] colorShifts = {"SKIPPED"};
        if (colorshift != null && context.getResources().getBoolean(R.bool.color_shift_feature_enable)) {
            Boolean colorShiftMatching = colorshift;
            colorShifts = new String[]{colorShiftMatching.toString()};
        }

        // Mutates the shared request, so the job queued below carries the colour-shift value.
        verificationRequest.setColorShift(colorShifts);

        if (NetworkUtil.hasInternet(context)) {
            // update progress dialog
            UIThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtil.updateTitleSubtitle(context.getString(R.string.loading), "", false, 5);
                }
            });
            BaseApplication.addJobInBackground(new ProductScanJob(verificationRequest));

            if (scannerCallback != null) {
                scannerCallback.onPauseScanning();
            }
        } else {
            // Offline, nothing is queued: the progress dialog is closed and the error screen
            // opens.
            ProgressDialogUtil.dismiss();
            GenericErrorActivity.start(context, context.getString(R.string.no_internet_connection_error), context.getString(R.string.no_internet_connection_error_title));
        }
    }

    void initProgress() {
        // getInstance is called before show so the dialog utility has a context.
        ProgressDialogUtil.getInstance(context);
        ProgressDialogUtil.show(context, context.getString(R.string.verifying_the_stamp), "", false, 5);
    }

    @Override
    public void onProcessingAfterScanning() {
        UIThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast needs context to be MainActivity; if the scan fragment is gone, the
                // next onDecoded is skipped.
                if (((MainActivity) context).doesFragmentManagerHold(ScanFragment.CLASSNAME)) {
                    scannerCallback.onPauseScanning();
                    BottomNavigationViewHelper.setNavigationEnabled(false);
                    initProgress();
                } else {
                    isOperationCancelled = true;
                }
            }
        });
    }

    @Override
    public void onDecoded(NSScanningReport result) {
        if (isOperationCancelled) {
            // The flag is cleared so only one decode is dropped.
            isOperationCancelled = false;
            return;
        }
        String b64Fingerprint = "";
        if (result.hasFingerprint()) {
            byte[] fingerprintBytes = result.getFingerprintBytes();
            b64Fingerprint = Base64.encodeToString(fingerprintBytes, Base64.NO_WRAP);
        }

        String b64PrintingMatrix = "";
        // The printing matrix is encoded only when a fingerprint exists; otherwise both strings
        // stay empty.
        if (result.hasFingerprint()) {
            byte[] printingMatrixBytes = ImagesSerializer.INSTANCE.toBytes(result.getPrintingMatrix());
            b64PrintingMatrix = Base64.encodeToString(printingMatrixBytes, Base64.NO_WRAP);
        }

        String base64ZippedAnalysisImage = "";
        // The zipped analysis image is sent only when the resource flag enables image upload.
        if (context.getResources().getBoolean(R.bool.scan_image_upload_enabled)) {
            base64ZippedAnalysisImage = result.getBase64OfZippedAnalysisImage();
        }

        String resultCode = null;
        // For QR and DMX the request code is the full code text. The HRC comes from the report
        // when present, or else from the text after the last slash: "a/b/ABC123" gives "ABC123",
        // and text with no slash is used whole.
        if (mSelectorField.getSymbolType().equals(DetectableSymbolConnectEnum.QR.name()) || mSelectorField.getSymbolType().equals(DetectableSymbolConnectEnum.DMX.name())) {
            resultCode = result.getCodeText();
            if (result.hasHrcResult()) {
                mHrc = result.getHrc().replace("\n", "");
            } else {
                mHrc = resultCode.substring(resultCode.lastIndexOf("/") + 1);
            }
        } else if (mSelectorField.getSymbolType().equals(DetectableSymbolConnectEnum.HRC.name())) {
            // For HRC symbols the code and mHrc are the same text with newlines removed; other
            // types leave resultCode null and keep the previous mHrc.
            resultCode = result.getHrc().replace("\n", "");
            mHrc = resultCode;
        }

        NSScanningReport.DIYStatus diyStatus = result.getDIYStatus();
        String locale = LocaleHelper.getLanguageCountryCode();
        Log.d(CLASSNAME, "onDecoded: b64Fingerprint = " + b64Fingerprint + "\n b64PrintingMatrix = " + b64PrintingMatrix + " Metrics = " + result.getMetrics() + " Code = " + resultCode + " DIY Status = " + diyStatus.name());

        String location = ((MainActivity) context).getLocation();


        // "false" marks a scanned request; manual entry passes "true".
        verificationRequest = new VerificationRequest(String.valueOf(false), location, resultCode,
                b64Fingerprint, b64PrintingMatrix,
                mSelectorField.getProjectConfig().getName(),
                result.getMetrics(), locale, base64ZippedAnalysisImage,
                scannerType(mSelectorField.getSymbolType()), mHrc,
                getAntiDiyStatus(result.getDIYStatus(), mSelectorField.getSymbolType()),
                supportedPhoneStatus, context.getResources().getString(R.string.code_set), SharedPreferenceSDK.isDIY(context));

        // Hands off to barcode or colour-shift routing with the code just stored.
        checkingBarcodeOrColourShift(mHrc);
    }

    /**
     * This method is not used.
     */
    @Deprecated
    private GeolocationTextData reverseGeolocationFromContext(String location) {
        // The location is "latitude;longitude". Any failure, such as no address or a bad number,
        // is logged, and the empty strings are returned.
        String longShort = "", address1 = "", cityLocality = "", adminArea = "";
        String[] arr = location.split(";");
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(Double.parseDouble(arr[0]), Double.parseDouble(arr[1]), 1);
            address1 = addresses.get(0).getAddressLine(0);
            cityLocality = TextUtils.isEmpty(addresses.get(0).getLocality()) ? addresses.get(0).getSubAdminArea() : addresses.get(0).getLocality();
            adminArea = addresses.get(0).getAdminArea();
            longShort = addresses.get(0).getCountryName();
        } catch (Exception e) {
            Log.e(CLASSNAME, "Error while trying to get the reverseLocations", e);
        }

        return new GeolocationTextData(longShort, cityLocality, adminArea, address1);
    }

    /**
     * Fingerprint disabled or NOT_APPLICABLE gives NOT_CHECKED, and UNDEFINED on a non-HRC symbol
     * gives WITH_FAILURES. GENUINE gives ORIGINAL and FAKE gives COPY. Anything else, such as
     * UNDEFINED on HRC, gives an empty string.
     */
    private String getAntiDiyStatus(NSScanningReport.DIYStatus diyStatus, String symbolType) {
        if (!SharedPreferenceSDK.isEnableFP(context) || diyStatus == NSScanningReport.DIYStatus.NOT_APPLICABLE) return "NOT_CHECKED";
        if (diyStatus == NSScanningReport.DIYStatus.UNDEFINED && !symbolType.equals(DetectableSymbolConnectEnum.HRC.name()))
            return "WITH_FAILURES";
        else if (diyStatus == NSScanningReport.DIYStatus.GENUINE) return "ORIGINAL";
        else if (diyStatus == NSScanningReport.DIYStatus.FAKE) return "COPY";
        return "";
    }

    String getHRC() {
        return mHrc;
    }

    void updateRequestForManualEntry(String code) {
        // The typed code is both the request code and the HRC, so later regex matching uses it.
        mHrc = code;
        String location = "";
        // Location is filled only when the context is InitialScanAndLocationActivity; otherwise it
        // is empty.
        if (context instanceof InitialScanAndLocationActivity) {
            InitialScanAndLocationActivity initialScanAndLocationActivity = (InitialScanAndLocationActivity) context;
            location = initialScanAndLocationActivity.getLocation();
        }

        // An empty map stands in for the scanner metrics, just as fingerprint, matrix, image and
        // anti-DIY fields are empty strings.
        Map<String, String> fingerprintMap = new HashMap<String, String>() {{
        }};

        verificationRequest = new VerificationRequest(String.valueOf(true), location, code,
                "", "", mSelectorField.getProjectConfig().getName(),
                fingerprintMap, LocaleHelper.getLanguageCountryCode(), "",
                scannerType(mSelectorField.getSymbolType()), code, "",
                supportedPhoneStatus, context.getResources().getString(R.string.code_set), SharedPreferenceSDK.isDIY(context));
    }

    void startingBarCodeScanner() {
        Intent intent = new Intent(context, BarcodeScanActivity.class);
        context.startActivity(intent);
    }

    public void checkingBarcodeOrColourShift(String hrc) {
        // With the barcode flag off, every code goes to colour-shift checking.
        if (!context.getResources().getBoolean(R.bool.barcode_scanner)) {
            checkingColourShift();
        } else {
            // Re-reads the product type from preferences instead of using mSelectorField.
            SelectorField selectorField = SelectorField.fromJson(SharedPreferenceSDK.getProductTypeSelected(context));
            // No barcode regex opens the barcode scanner for every code; otherwise hrc must match
            // the whole regex, and a mismatch falls back to colour shift.
            if (selectorField.getBarcodeScannerRegex() == null || (selectorField.getBarcodeScannerRegex() != null && hrc.matches(selectorField.getBarcodeScannerRegex()))) {
                startingBarCodeScanner();
            } else {
                checkingColourShift();
            }
        }
    }
}
