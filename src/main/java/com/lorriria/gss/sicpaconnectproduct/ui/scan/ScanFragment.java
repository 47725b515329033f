/*
 * Runs a camera scanning screen. The scanning base class calls back as scanning starts, as a code
 * is processed or decoded and on camera errors, and the fragment passes results to the scanner
 * controller only while the device has internet. A retry timer runs during scanning; when it
 * expires it pauses the scanner and shows a timeout dialog whose buttons call back into retry,
 * report or manual entry. Results come back as event-bus events, received only between onStart and
 * onStop, and open the result or report screens. A flash menu item drives the torch once both the
 * menu exists and scanning has started.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.gun0912.tedpermission.TedPermission;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.event.ColorShiftEvent;
import com.lorriria.gss.sicpaconnectproduct.event.ExceptionEvent;
import com.lorriria.gss.sicpaconnectproduct.event.ReportSchemaEvent;
import com.lorriria.gss.sicpaconnectproduct.event.ScanEvent;
import com.lorriria.gss.sicpaconnectproduct.job.GetReportSchemaJob;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;
import com.lorriria.gss.sicpaconnectproduct.model.VersionCheckingResponse;
import com.lorriria.gss.sicpaconnectproduct.ui.MainActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.report.addReport.ReportActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.DialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.NetworkUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.ProgressDialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.ScannerUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;
import com.lorriria.gss.sicpaconnectproduct.utils.TimerDialogCallBack;
import com.lorriria.gss.sicpaconnectproduct.utils.TimerDialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;
import com.lorriria.gss.sicpaconnectproduct.widgets.BottomNavigationViewHelper;
import com.lorriria.gssd.ssavp.image.thread.UIThreadUtils;
import com.lorriria.ns.android.api.reports.NSScanningReport;
import com.lorriria.ns.android.api.scanning.NSAbstractFragment;
import com.lorriria.ns.android.api.scanning.NsPrerequisitesProvider;
import com.lorriria.ns.android.api.scanning.TorchMode;
import com.lorriria.ns.android.api.scanning.TorchStatusHandle;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerCameraException;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerNotReadyException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanFragment extends NSAbstractFragment implements TimerDialogCallBack {
    public static final String CLASSNAME = "ScanFragment";
    private String TAG = "ScanFragment";
    /**
     * True while a progress dialog or another screen should keep the scanner paused.
     * resumeScanningOnlyIfVisible and onTimerFinish check it. onPause sets it when the progress
     * dialog is up. A verification result, a job-1 exception or a blocked resume clears it.
     */
    private boolean isProgressShowing = false;
    /**
     * Created only on the first onCreateView, so it outlives view recreation. It receives decode
     * reports and runs the product scan job.
     */
    private ScannerAndManualComponentController controller;
    /*Timer*/
    public TimerDialogUtil mTimerDialog;
    /**
     * Set once scanning has started. checkingForRightTimeToHandleFlashIcon waits for it so that
     * torch calls happen only after the scanner's prerequisites are ready.
     */
    private boolean isScannerStarted = false;
    private long scannerStarted;
    private long decodeStarted;

    /**
     * Holds a report that must send an analysis image until it is handed to the controller on the
     * UI thread. It is then cleared.
     */
    private NSScanningReport mNsScanningReport = null;

    //flash light Icon
    private MenuItem flashMenu;


    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    @Override
    public void setPrerequisites(Context context, NsPrerequisitesProvider provider) throws NSScannerNotReadyException {
        // After the base class has its prerequisites, the torch is forced off where the device
        // allows it. A not-ready exception is only printed, so setup goes on.
        super.setPrerequisites(context, provider);
        try {
            if (doesAllowForceTorch()) {
                setTorchModeIfAllowed(TorchMode.FORCE_OFF);
            }
        } catch (NSScannerNotReadyException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the flash item is never added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The controller receives scannerCallback so it can pause the scanner without a reference
        // to this fragment.
        if (controller == null) controller = new ScannerAndManualComponentController(getActivity(), scannerCallback, getLiveConfig());
        mTimerDialog = new TimerDialogUtil(getContext(), this);
        // The timeout dialog is built only when the scanner_timeout resource flag is true.
        if(getResources().getBoolean(R.bool.scanner_timeout)) {
            mTimerDialog.createRetryDialog();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Lets the controller ask the fragment to pause scanning.
     */
    interface ScannerCallback {
        void onPauseScanning();
    }

    @Override
    protected void onScanningStarted() {
        isScannerStarted = true;
        // The timer is started here, so the timeout counts from the moment scanning begins.
        mTimerDialog.startRetryTimer();
        scannerStarted = System.currentTimeMillis();
        // The menu may already exist when scanning starts. In that case this call is what sets up
        // the flash item.
        checkingForRightTimeToHandleFlashIcon();
        Log.d(TAG, "Scanning Started");
    }

    @Override
    protected void onProcessingAfterScanning() {
        // With internet, processing is passed on and the torch is reset: off, and the saved
        // preference set to false. Without internet, the no-connection dialog is shown instead.
        if (NetworkUtil.hasInternet(requireContext())) {
            controller.onProcessingAfterScanning();
            decodeStarted = System.currentTimeMillis();
            resetFlashLight();
        } else {
            showNoConnectionDialog();
        }
    }

    @Override
    protected void onCodeFoundAndStillScanning(NSScanningReport nsScanningReport) {
        
    }

    private void showNoConnectionDialog() {

        // Runs on the UI thread because it shows a dialog. Scanning and the timer stop while the
        // dialog is up; OK resumes both, so the timeout starts counting again from zero.
        UIThreadUtils.runOnUiThread((UIThreadUtils.OnUiAction) () -> {
            pauseScanning();
            mTimerDialog.cancelTimer();
            DialogUtil.createDialog(requireContext(),
                    requireContext().getString(R.string.title_scan),
                    requireContext().getString(R.string.no_internet_connection_error),
                    "",
                    requireContext().getString(com.ontbee.legacyforks.cn.pedant.SweetAlert.R.string.dialog_ok),
                    false,
                    null,
                    (di, i) -> {
                        resumeScanning();
                        mTimerDialog.startRetryTimer();
                        di.dismiss();

                    }).show();
        });
    }

    @Override
    protected void onDecoded(NSScanningReport nsScanningReport) {
        // The decode is passed on only with internet. The timer is cancelled and the timeout
        // dialog dismissed so a timeout cannot fire after a successful decode. Offline, nothing
        // happens here.
        if(NetworkUtil.hasInternet(requireContext())){
            controller.onDecoded(nsScanningReport);
            mTimerDialog.cancelTimer();
            mTimerDialog.dismissDialog();
            long decodedEnd = System.currentTimeMillis();
            UIThreadUtils.runOnUiThread((UIThreadUtils.OnUiAction) () -> {
            });
        }
    }

    @Override
    protected void onRequestDecodingAfterScanning(NSScanningReport report) {
        report.getStampProjectName();
        report.getMetrics();

        // A report is kept only when it must send an analysis image. It is passed to the
        // controller on the UI thread when online and then cleared. Offline it stays held, and a
        // later call passes it on once internet is back.
        if (report.mustSendAnalysisImage()) {
            report.getBase64OfZippedAnalysisImage();
            report.getAnalysisImageNameSuffixWithExtension();
            mNsScanningReport = report;
        }
        if (mNsScanningReport != null && NetworkUtil.hasInternet(getContext())) {
            UIThreadUtils.runOnUiThread((UIThreadUtils.OnUiAction) () -> {
                controller.onDecoded(mNsScanningReport);
                mNsScanningReport = null;
            });

        }


    }


    @Override
    protected void onCPUCapacityDetectedTooLow() {
        
    }

    @Override
    protected void onUnknownCodeFound(String unknownCode) {
        
    }

    @Override
    protected void onScannerCameraException(NSScannerCameraException exception) {
        
        // If the exception has a cause and camera permission is granted, the scanner is paused and
        // then resumed after a delay, restarting the camera. Otherwise an error dialog is shown
        // that closes the host activity.
        if (exception.getCause() != null && TedPermission.isGranted(getActivity(), Manifest.permission.CAMERA)) {
            Util.delay(1, new Util.DelayCallback() {
                @Override
                public void afterDelay() {
                    pauseScanning();
                    resumeScanningOnlyIfVisible();
                }
            });
        } else {
            showLowLevelCameraError(exception.getLocalizedMessage());
        }
    }

    /**
     * The dialog's only button finishes the host activity, since scanning cannot go on.
     */
    void showLowLevelCameraError(String localizedMessage) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.alertDialogLowLevelCameraErrorTitle))
                .setMessage(localizedMessage)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    ScannerCallback scannerCallback = new ScannerCallback() {
        @Override
        public void onPauseScanning() {
            pauseScanning();

        }

    };

    /**
     * Sticky, so an event posted while the fragment is unregistered arrives on the next register
     * in onStart. Removing it afterwards stops it from being delivered again on every later
     * register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ColorShiftEvent colorShiftEvent) {
        controller.callProductScanJob(colorShiftEvent.isColorShift());
        EventBus.getDefault().removeStickyEvent(colorShiftEvent);
    }

    /**
     * Closes the progress dialog. The controller's HRC is copied onto the product before the
     * result screen opens. If there is no product, only the progress state is cleared.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanEvent.ProductVerify event) {
        ProgressDialogUtil.dismiss();
        isProgressShowing = false;
        if (event.getVerifyProduct() != null) {
            ProductVerification product = event.getVerifyProduct();
            product.setHrc(controller.getHRC());
            ScanResponseActivity.start(getActivity(),  product, false, 0L, product.getHrc());
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Sets the flag to true, so the next resumeScanningOnlyIfVisible keeps the scanner paused
     * while MainActivity shows the version dialog. The cast requires the host to be MainActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VersionCheckingResponse event) {
        ProgressDialogUtil.dismiss();
        isProgressShowing = true;

        ((MainActivity) getActivity()).onVersionCheckingDialog(event, getContext(), null);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExceptionEvent event) {
        // Only exceptions from the job with id 1 clear the flag; other job ids leave it unchanged.
        if (event.getJobId() == 1) {
            isProgressShowing = false;
        }
    }

    /**
     * Resumes only when the fragment is visible, no progress dialog is up and the timeout dialog
     * is hidden. Otherwise it pauses and clears the flag, so one flag setting blocks just one
     * resume: onPause sets it, onResume pauses and clears it, and the next call can resume.
     */
    public void resumeScanningOnlyIfVisible() {
        if (isVisible() && !isProgressShowing && !mTimerDialog.isDialogShowing()) {
            resumeScanning();
        } else {
            isProgressShowing = false;
            pauseScanning();
        }
    }

    /**
     * Open Report Activity if request for schema success
     *
     * @param event getReportSchemaSuccessEvent
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSchemaListener(ReportSchemaEvent.ReportSchemaSuccessEvent event) {
        //from Scan Screen
        if (event.isFromScanScreenTimeOut()) {
            // Reached only for events flagged as coming from the scan-screen timeout path. It
            // closes the progress dialog shown by onTimerReport and opens the report screen with
            // the schema.
            ProgressDialogUtil.dismiss();
            String reportSchema = event.getReportSchema();
            ReportActivity.start(getContext(), reportSchema);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_flashlight, menu);
        MenuItem item = menu.findItem(R.id.nav_flash);
        // Menu creation and scanning start can come in either order. Each one calls the check
        // below, and whichever happens last sets up the flash item.
        if (item != null) flashMenu = item;
        checkingForRightTimeToHandleFlashIcon();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Consumes the flash item tap; every other item goes to the default handling.
        if (item.getItemId() == R.id.nav_flash) {
            turningOnOffFlashLight();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkingForRightTimeToHandleFlashIcon() {
        // Both the menu item and a started scanner are needed. A torch call made before the
        // prerequisites are ready throws.
        if (flashMenu != null) {
            /**
             * it wants to call after prerequisites
             */
            if (isScannerStarted) {
                initFlashButton();
            }
        }
    }

    private void initFlashButton() {
        try {
            // Where the device allows forcing the torch, the saved preference is applied after a
            // short delay, and the icon and torch mode are set together. Otherwise the item is
            // hidden.
            if (doesAllowForceTorch()) {
                ScannerUtil.delayFlashLight(1, new ScannerUtil.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        try {
                            // The delayed callback can run after the fragment is detached, so a
                            // null context falls back to torch off.
                            if (getContext() != null
                                    && SharedPreferenceStore.getValue(getContext(), "flash_icon_preference", false)) {
                                flashMenu.setIcon(R.drawable.torch_on);
                                setTorchModeIfAllowed(TorchMode.FORCE_ON);
                            } else {
                                flashMenu.setIcon(R.drawable.torch_off);
                                setTorchModeIfAllowed(TorchMode.FORCE_OFF);
                            }

                            flashMenu.setVisible(true);
                        } catch (NSScannerNotReadyException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                flashMenu.setVisible(false);
            }
        } catch (NSScannerNotReadyException e) {
            // Reaching this code means scanning has started, so a not-ready scanner breaks that
            // order and is rethrown unchecked.
            throw new RuntimeException("Wrong logic to call doesAllowForceTorchLiveControl before prerequisites are ready", e);
        }
    }

    private void turningOnOffFlashLight() {
        try {
            // The icon is the only record of the current torch state, so its drawable's constant
            // state is compared with torch_off and torch_on. The new state is saved so
            // initFlashButton restores it later. An icon matching neither drawable does nothing.
            if (flashMenu.getIcon().getConstantState().equals(getResources().getDrawable(R.drawable.torch_off).getConstantState())) {
                flashMenu.setIcon(R.drawable.torch_on);
                setTorchModeIfAllowed(TorchMode.FORCE_ON);
                SharedPreferenceStore.storeValue(getContext(), "flash_icon_preference", true);
            } else if (flashMenu.getIcon().getConstantState().equals(getResources().getDrawable(R.drawable.torch_on).getConstantState())) {
                flashMenu.setIcon(R.drawable.torch_off);
                setTorchModeIfAllowed(TorchMode.FORCE_OFF);
                SharedPreferenceStore.storeValue(getContext(), "flash_icon_preference", false);
            }
        } catch (NSScannerNotReadyException e) {
            throw new RuntimeException("Wrong logic to call doesAllowForceTorchLiveControl before prerequisites are ready", e);
        }
    }

    public void resetFlashLight() {
        UIThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Uses the application instance, so clearing the preference does not depend on the
                // fragment still being attached.
                SharedPreferenceStore.storeValue(BaseApplication.getInstance(), "flash_icon_preference", false);
                try {
                    setTorchModeIfAllowed(TorchMode.FORCE_OFF);
                } catch (NSScannerNotReadyException e) {
                    e.printStackTrace();
                }
                // Stops ScannerUtil's flash-light handler after the torch is forced off.
                ScannerUtil.stopFlashLightHandler();
            }
        });
    }

    private void initDisplayTorchStatus() {
        TorchStatusHandle.TorchStatusListener mTorchStatusListener = new TorchStatusHandle.TorchStatusListener() {
            @Override
            public void onTorchStatusChanged() {
                Log.d(TAG, getTorchStatusHandle().getTorchStatus() ? "torch is on" : "torch is off");
            }
        };
    }


    @Override
    public void onTimerRetry() {
        // Resumes only while the fragment is visible; a hidden fragment stays paused.
        if (isVisible()) resumeScanning();
    }

    @Override
    public void onTimerReport() {
        // Online, this shows progress and queues the schema job in the background;
        // onGetSchemaListener handles the result. Offline, a toast is shown. Either way, bottom
        // navigation is enabled again.
        if (NetworkUtil.hasInternet(getContext())) {
            ProgressDialogUtil.getInstance(getContext());
            ProgressDialogUtil.show(getContext());
            GetReportSchemaJob job = new GetReportSchemaJob(true);
            BaseApplication.addJobInBackground(job);
        } else
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        BottomNavigationViewHelper.setNavigationEnabled(true);
    }

    @Override
    public void onTimerManualEntry() {
        // Opens manual entry; scanning is not resumed here.
        ManualEntryActivity.start(getContext(), false);
    }

    @Override
    public void onTimerFinish() {
        // Pauses unless a dialog or progress is already in charge of the screen.
        if (!mTimerDialog.isDialogShowing() && !isProgressShowing)
            pauseScanning();

        if (isVisible()) {
            if (!isProgressShowing) {
                // The timeout dialog is shown only while visible and with no progress showing.
                // Cancelling the timer keeps it from firing again while the dialog is open.
                mTimerDialog.timeoutDialog.show();
                mTimerDialog.cancelTimer();
                Log.d(TAG, "Show popUp");
            }
        }
    }


    @Override
    public void onResume() {

        super.onResume();

        resumeScanningOnlyIfVisible();
        // Keeps the screen on while the scanner is in the foreground; onPause clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the started state.
        // Sticky events posted in between arrive on registration.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Records an open progress dialog, so the resume that follows keeps the scanner paused
        // once.
        if (ProgressDialogUtil.getDialog() != null && ProgressDialogUtil.getDialog().isShowing())
            isProgressShowing = true;

        // The timeout dialog is dismissed only when MainActivity's fragment manager no longer
        // holds this fragment. It stays while the fragment remains.
        if (mTimerDialog.isDialogShowing() && ((MainActivity) getActivity()) != null) {
            if (!((MainActivity) getActivity()).doesFragmentManagerHold(CLASSNAME))
                mTimerDialog.timeoutDialog.dismiss();
        }
        // The timer is always cancelled so it cannot expire while the screen is in the background.
        mTimerDialog.cancelTimer();
        Log.d(TAG, "Timer Canceled");
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forces the torch off and clears the saved preference, so the next scanning session
        // starts with the torch off.
        resetFlashLight();
    }
}
