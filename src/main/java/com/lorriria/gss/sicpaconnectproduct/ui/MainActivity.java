/*
 * Hosts the bottom-navigation shell and drives scanner start-up. On creation the view model builds
 * the configurable screen list from the navigation menu, and each tab selection swaps the matching
 * fragment into one container. Scanner start-up runs through scannerInitializeListener:
 * prerequisites are requested, onPrerequisites calls execute, a strategy is chosen from a resource
 * integer, and its onStart callback installs a ScanFragment and sets hasTriggeredScanner. That
 * flag is shared by navigation, back handling and resume, and decides whether the scan tab shows
 * the live scanner or its placeholder. Sticky EventBus events for scanner state, colorshift
 * configuration and errors are handled on the main thread and then removed.
 */
package com.lorriria.gss.sicpaconnectproduct.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.gun0912.tedpermission.TedPermission;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.databinding.ActivityMainBinding;
import com.lorriria.gss.sicpaconnectproduct.event.ExceptionEvent;
import com.lorriria.gss.sicpaconnectproduct.event.ScannerEvent;
import com.lorriria.gss.sicpaconnectproduct.model.ColorshiftConfiguration;
import com.lorriria.gss.sicpaconnectproduct.model.SelectorField;
import com.lorriria.gss.sicpaconnectproduct.ui.information.InformationFragment;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.DefaultBlankFragment;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.MainViewModel;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ManualEntryActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ScanFragment;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ScanSelectorFragment;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy.DecodeAndFingerprintStrategy;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy.DecodeStrategy;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy.ScanProviderStrategy;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy.ScannerInitializeListener;
import com.lorriria.gss.sicpaconnectproduct.utils.ColorUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.ColorshiftLifecycleExtensionKt;
import com.lorriria.gss.sicpaconnectproduct.utils.ProgressDialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceSDK;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;
import com.lorriria.gss.sicpaconnectproduct.widgets.BottomNavigationViewHelper;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerNotReadyException;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private String TAG = "MainActivity";

    private ActivityMainBinding binding;

    private MainViewModel vm;
    private Realm realmInstance;

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }


    private ScanFragment scanFragment;
    private ScanProviderStrategy mStrategy;
    /**
     * Set by the first back press in checkDoublePress and cleared again by the delayed callback
     * there; a second press while it is set finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * True once startScanningScreen has shown a ScanFragment; updateFragmentInViewPager and the
     * back handler reset it. While true, execute and onResume skip starting the scanner again, and
     * the scan tab reuses scanFragment.
     */
    private boolean hasTriggeredScanner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Kept for the colorshift configuration handler, which stores the received configuration
        // through it.
        realmInstance = BaseApplication.getInstance().getRealmInstance();


        vm = ViewModelProviders.of(this).get(MainViewModel.class);


        // The view model must build its screen list from the menu before
        // initViewpagerAndNavigation, which indexes vm.getScreenList() by menu position and ends
        // by selecting a starting tab.
        vm.initConfigurableScreen(binding.navigation.getMenu());
        initViewpagerAndNavigation();

        binding.manualEntryButton.setOnClickListener(v -> openingManualEntryScreen());
        // phoneDetails returns false, so the long press is reported as not consumed.
        binding.manualEntryButton.setOnLongClickListener(v -> phoneDetails());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Remove all previous states (of the Fragments) from the Bundle
        outState.clear();
    }

    /**
     * Position of the selected navigation item, shared by the item listener, changeScreen and
     * onCreateOptionsMenu; it indexes both the menu and vm.getScreenList(), so both must keep the
     * same order.
     */
    private int curScreenOrder = 0;

    private void initViewpagerAndNavigation() {
        // Snapshot of the menu items so a selected MenuItem can be mapped back to its position
        // with indexOf.
        List<MenuItem> menuItems = new ArrayList<>();
        for (int itemPos = 0; itemPos < binding.navigation.getMenu().size(); itemPos++) {
            menuItems.add(binding.navigation.getMenu().getItem(itemPos));
        }
        BottomNavigationViewHelper.setBottomNav(binding.navigation);
        binding.navigation.setOnNavigationItemSelectedListener(item -> {

            curScreenOrder = menuItems.indexOf(item);

            // Returning false refuses the selection, leaving the previous tab highlighted, when
            // the screen's class name is not in the dynamic screen map.
            if (isScreenAvailable(vm.getScreenList().get(curScreenOrder).getClass().getSimpleName())) {

                // once the scanner is running, the scan tab shows the scan fragment instead of its placeholder
                replaceFragment(scanFragment != null && hasTriggeredScanner && (vm.getScreenList().get(curScreenOrder).getClass().getSimpleName().equals(ScanSelectorFragment.CLASSNAME) || vm.getScreenList().get(curScreenOrder).getClass().getSimpleName().equals(DefaultBlankFragment.CLASSNAME)) ?
                        scanFragment : vm.getScreenList().get(curScreenOrder));
                // setActionBarTitle also invalidates the options menu, which re-runs
                // onCreateOptionsMenu to update the share item and manual entry button for the new
                // curScreenOrder.
                setActionBarTitle(vm.getScreenTitle(curScreenOrder));
                return true;
            }
            return false;
        });
        final ColorStateList colorColorStateList = ColorUtil.getColorColorStateList(this, R.color.darkGrey, androidx.appcompat.R.attr.colorAccent);
        binding.navigation.setItemIconTintList(colorColorStateList);
        // changeScreen fires the listener above; the resource flag picks the scan selector or the
        // blank placeholder as the first screen.
        changeScreen(getResources().getBoolean(R.bool.scan_selector_enabled) ? ScanSelectorFragment.CLASSNAME : DefaultBlankFragment.CLASSNAME);
    }

    /**
     * Strategies are handed this same listener, so they report start, failure and cancellation
     * back to the activity through it.
     */
    public ScannerInitializeListener scannerInitializeListener = new ScannerInitializeListener() {

        @Override
        public void onSDKPrerequisite() {
            // Starts the inherited prerequisite check; onPrerequisites below handles its result by
            // calling execute or reporting the server error.
            setUpPrerequisites();
        }

        @Override
        public void execute() {
            if (BaseApplication.getInstance().getNsPrerequisitesProvider().isReady(MainActivity.this)) {
                // This guard keeps a repeated readiness result from building another strategy
                // while the scanner is already shown.
                if (!hasTriggeredScanner) {
                    DeviceCapabilities deviceCapabilities = BaseApplication.getInstance().getNsPrerequisitesProvider().getDeviceCapabilities();
                    if (deviceCapabilities != null) {
                        // scan_device_capabilities picks the strategy: 1 uses decoding plus
                        // fingerprinting, 2 decoding only.
                        if (getResources().getInteger(R.integer.scan_device_capabilities) == 1) {
                            mStrategy = new DecodeAndFingerprintStrategy(MainActivity.this, deviceCapabilities, scannerInitializeListener);
                        } else if (getResources().getInteger(R.integer.scan_device_capabilities) == 2) {
                            mStrategy = new DecodeStrategy(MainActivity.this, deviceCapabilities, scannerInitializeListener);
                        }
                        mStrategy.executeStrategy();
                    } else {
                        // Without device capabilities no strategy can be built, so the scan error
                        // is shown as a toast instead.
                        scannerInitializeListener.onFailed(getString(R.string.scan_error));
                    }
                }
            }
        }

        @Override
        public void onStart() {
            // startScanningScreen posts the fragment swap to the UI thread, so this callback can
            // be invoked from any thread.
            startScanningScreen();
        }

        @Override
        public void isKnownAndUnsupportedCancelled() {
            // When the known-but-unsupported case is cancelled, the user is moved to the
            // information tab, but only if that screen is configured.
            if (isScreenAvailable(InformationFragment.CLASSNAME)) {
                changeScreen(InformationFragment.CLASSNAME);
            }
        }

        @Override
        public void onFailed(String message) {
            Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
        }

    };


    @Override
    protected void onPrerequisites(boolean ready) {
        if (ready) {
            scannerInitializeListener.execute();
        } else {
            scannerInitializeListener.onFailed(getString(R.string.server_down));
        }
    }

    public void replaceFragment(Fragment fragment) {
        // commit runs asynchronously, so doesFragmentManagerHold can still see the previous
        // fragment until the transaction executes.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
    }

    void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            invalidateOptionsMenu();
        }
    }

    boolean isScreenAvailable(String classSimpleName) {
        // A null screen map means no screen counts as available, so changeScreen and the
        // navigation listener do nothing.
        return vm.getDynamicScreenMap() != null && vm.getDynamicScreenMap().containsKey(classSimpleName);
    }


    void changeScreen(String classSimpleName) {
        if (isScreenAvailable(classSimpleName)) {
            curScreenOrder = vm.getDynamicScreenPosition(classSimpleName);
            // Setting the selected item id fires the navigation listener, which performs the
            // fragment replacement and title update.
            binding.navigation.setSelectedItemId(binding.navigation.getMenu().getItem(curScreenOrder).getItemId());
        }
    }

    public Realm getRealm() {
        return vm.getRealm();
    }

    /**
     * Used when another fragment takes the scanner's place: clears the flag so the scanner can
     * start again, records the fragment in the view model, and if a scanner was created before,
     * restarts the prerequisite check.
     */
    public void updateFragmentInViewPager(Fragment fragment) {
        hasTriggeredScanner = false;
        replaceFragment(fragment);
        vm.updateFragment(fragment);

        if (scanFragment != null && scannerInitializeListener != null) {
            scannerInitializeListener.onSDKPrerequisite();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdkPrerequisiteListener(ScannerEvent scannerEvent) {
        // Acts only on a sticky event reporting no internet while the blank placeholder is
        // attached; the event is marked available and removed so it is handled once.
        if (!scannerEvent.isInternetAvailable() && doesFragmentManagerHold(DefaultBlankFragment.CLASSNAME)) {
            scannerEvent.setInternetAvailable(true);
            if (!isFinishing() && !hasTriggeredScanner) {
                // Prerequisites are not restarted while a strategy is showing its dialog.
                if ((mStrategy == null || !mStrategy.isExecuteDialog())) {
                    scannerInitializeListener.onSDKPrerequisite();
                }
            }
            EventBus.getDefault().removeStickyEvent(scannerEvent);
        }
    }

    private void startScanningScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing()) {
                        scanFragment = ScanFragment.newInstance();
                        // If this throws NSScannerNotReadyException, the fragment is not shown,
                        // hasTriggeredScanner stays false and the server error toast appears.
                        scanFragment.setPrerequisites(getApplicationContext(), BaseApplication.getInstance().getNsPrerequisitesProvider());
                        replaceFragment(scanFragment);
                        vm.updateFragment(scanFragment);
                        // The flag is set only after the replacement is committed and the view
                        // model updated.
                        hasTriggeredScanner = true;
                    }
                } catch (NSScannerNotReadyException e) {
                    scannerInitializeListener.onFailed(getString(R.string.server_down));
                    Log.e(TAG, "Error : " + e.getMessage());
                }

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ColorshiftConfiguration colorshiftConfiguration) {
        if (colorshiftConfiguration != null) {
            ColorshiftLifecycleExtensionKt.onGetColorshiftConfiguration(this, this, realmInstance, colorshiftConfiguration);
        }
        // The sticky event is removed even when null so the same configuration is not delivered
        // again.
        EventBus.getDefault().removeStickyEvent(colorshiftConfiguration);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu:");
        // Refreshing manual entry here means every invalidateOptionsMenu call re-evaluates the
        // button.
        enableOrDisableManualEntry();

        boolean visible = false;
        if (getResources().getBoolean(R.bool.share_link_enable)) {
            getMenuInflater().inflate(R.menu.main_menu_with_share, menu);

            final MenuItem nav_share = menu.findItem(R.id.nav_share);
            // The share action is visible only while the information screen is the selected tab.
            if (vm != null && vm.getScreenList().get(curScreenOrder).getClass().getSimpleName().equals(InformationFragment.CLASSNAME)) {
                visible = true;
            }

            nav_share.setVisible(visible);
            return true;
        } else {
            // Returning false shows no options menu when sharing is disabled.
            return false;
        }
    }

    private void enableOrDisableManualEntry() {
        SelectorField fieldSelected = SelectorField.fromJson(SharedPreferenceSDK.getProductTypeSelected(this));
        // The button appears only while a ScanFragment is attached and the stored product type
        // defines a manual entry.
        if (doesFragmentManagerHold(ScanFragment.CLASSNAME) && fieldSelected.getManualEntry() != null) {
            binding.manualEntryButton.setVisibility(View.VISIBLE);
        } else {
            binding.manualEntryButton.setVisibility(View.GONE);
        }
    }

    public boolean doesFragmentManagerHold(String classSimpleName) {
        // Matches by simple class name among the fragments currently attached.
        for (Fragment fragmentManagerFragment : getSupportFragmentManager().getFragments()) {
            if (fragmentManagerFragment.getClass().getSimpleName().equals(classSimpleName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.nav_share) {
            Util.shareLink(this);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void openingManualEntryScreen() {
        if (scanFragment != null) {
            // The flashlight is reset before leaving the scanner for manual entry.
            scanFragment.resetFlashLight();
        }

        ManualEntryActivity.start(this, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExceptionEvent exceptionEvent) {
        // Job id 1 closes the progress dialog and opens the full-screen error page, falling back
        // to default title and message when either is blank; other jobs turn the current progress
        // dialog into a cancellable error dialog, leaving one already in error state untouched.
        if (exceptionEvent.getJobId() == 1) {
            ProgressDialogUtil.dismiss();
            GenericErrorActivity.start(this,
                    TextUtils.isEmpty(exceptionEvent.getDescriptionMessage()) ? getString(R.string.server_error) : exceptionEvent.getDescriptionMessage(),
                    TextUtils.isEmpty(exceptionEvent.getTitleMessage()) ? getString(R.string.verification_failed) : exceptionEvent.getTitleMessage());
        } else {
            SweetAlertDialog dialog = ProgressDialogUtil.getDialog();
            if (dialog != null && dialog.getAlerType() != SweetAlertDialog.ERROR_TYPE) {
                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog.setTitleText(getString(R.string.server_error_title));
                dialog.setContentText(exceptionEvent.getDescriptionMessage() != null ? exceptionEvent.getDescriptionMessage() : getString(R.string.server_error));
                dialog.setCancelable(true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Dismissing the error closes the progress dialog and resumes scanning
                        // only when the scan fragment is visible.
                        dialog.cancel();
                        ProgressDialogUtil.dismiss();
                        if (scanFragment != null) {
                            scanFragment.resumeScanningOnlyIfVisible();
                        }
                    }
                });
            }

        }
        EventBus.getDefault().removeStickyEvent(exceptionEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, when a scan-type screen is configured and no scanner is running,
        // prerequisites restart, but only after camera permission is granted.
        if ((isScreenAvailable(ScanFragment.CLASSNAME) || isScreenAvailable(DefaultBlankFragment.CLASSNAME)) && !hasTriggeredScanner) {
            if (TedPermission.isGranted(this, Manifest.permission.CAMERA)) {
                setUpPrerequisites();
            }
        }
    }


    @Override
    public void onBackPressed() {
        if (getResources().getBoolean(R.bool.scan_selector_enabled)) {
            // With the selector enabled, back from the scanner or placeholder returns to a fresh
            // ScanSelectorFragment and clears the scanner flag; any other screen needs a second
            // press to exit.
            if (getSupportFragmentManager().getFragments().size() > 0 && (doesFragmentManagerHold(ScanFragment.CLASSNAME) || doesFragmentManagerHold(DefaultBlankFragment.CLASSNAME))) {
                final ScanSelectorFragment fragment = ScanSelectorFragment.newInstance();
                replaceFragment(fragment);
                vm.updateFragment(fragment);
                hasTriggeredScanner = false;
            } else {
                checkDoublePress();
            }
        } else {
            checkDoublePress();
        }
    }

    private void checkDoublePress() {
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.exit_confirmation, Toast.LENGTH_SHORT).show();

        // The flag is cleared after Util.delay with 2, so only a second press within that window
        // exits.
        Util.delay(2, new Util.DelayCallback() {
            @Override
            public void afterDelay() {
                doubleBackToExitPressedOnce = false;
            }
        });
    }


    public boolean phoneDetails() {
        return false;
    }


}
