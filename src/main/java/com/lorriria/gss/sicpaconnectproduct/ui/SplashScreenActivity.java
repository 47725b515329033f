/*
 * Holds the splash screen until five readiness flags are all true: the logo animation, the SDK
 * prerequisites, the version check, the on-boarding promotion and the initial stamp configuration.
 * Each source sets its flag through a loaded method and then calls one shared gate; the call that
 * sets the last flag runs launchScreen. Background jobs report back through sticky EventBus events
 * handled on the main thread, and each handler removes its event once done. The product selection
 * config is read from assets first, and a missing or empty config throws before any job is queued.
 */
package com.lorriria.gss.sicpaconnectproduct.ui;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.google.gson.JsonIOException;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper;
import com.lorriria.gss.sicpaconnectproduct.event.ExceptionEvent;
import com.lorriria.gss.sicpaconnectproduct.event.TimeOutEvent;
import com.lorriria.gss.sicpaconnectproduct.job.CheckApplicationVersionJob;
import com.lorriria.gss.sicpaconnectproduct.job.InitialStampConfigurationJob;
import com.lorriria.gss.sicpaconnectproduct.job.OnBoardingPromotionJob;
import com.lorriria.gss.sicpaconnectproduct.model.InitialStampConfiguration;
import com.lorriria.gss.sicpaconnectproduct.model.ProductSelector;
import com.lorriria.gss.sicpaconnectproduct.model.Promotion;
import com.lorriria.gss.sicpaconnectproduct.model.SelectorField;
import com.lorriria.gss.sicpaconnectproduct.model.VersionCheckingResponse;
import com.lorriria.gss.sicpaconnectproduct.utils.NetworkUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.RootUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceSDK;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Receives both the scale animation and the alpha fade.
     */
    private View logo;
    /**
     * Hidden whenever a version check result or a timeout event arrives.
     */
    private View mProgress;
    private Realm realmInstance;


    /**
     * Set when the SDK's prerequisites are settled (onPrerequisites).
     */
    private boolean isSdkLoaded = false;
    /**
     * Each of these flags is set only by its own loaded method. The screen moves on only when all
     * five, including isSdkLoaded, are true, in whatever order the jobs finish.
     */
    private boolean isAnimationEnded = false;
    private boolean isVersionChecked = false;
    private boolean isOnPromotionLoaded = false;
    private boolean isInitialStampConfigurationLoaded = false;

    /**
     * Passed to onVersionCheckingDialog. onCancel closes any dialog it is given and marks the
     * version check done. promotionIdExisted decides whether the on-boarding promotion job is
     * needed.
     */
    VersionCheckListener listener = new VersionCheckListener() {
        @Override
        public void onCancel(SweetAlertDialog sweetAlertDialog) {
            if (sweetAlertDialog != null) {
                sweetAlertDialog.dismissWithAnimation();
            }
            versionCheckLoaded();
        }

        @Override
        public void promotionIdExisted(String id) {
            // A promotion whose id matches the stored promotion_id counts as already seen, so no
            // job runs. With a stored value of 42 and an id of 42, on-boarding is marked done at
            // once. A null, empty or different id goes through callOnBoardingInBackground instead.
            if (id != null && !id.isEmpty() && SharedPreferenceStore.getValue(SplashScreenActivity.this, "promotion_id", "").equals(id)) {
                onBoardingLoaded();
            } else {
                callOnBoardingInBackground();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        logo = findViewById(R.id.logo);
        mProgress = findViewById(R.id.progressBar);
        TextView mVersionTV = findViewById(R.id.version);
        mVersionTV.setText("V 1.8.0");
        // Assigned before any job is queued, because the stamp configuration handler queries and
        // writes through this instance.
        realmInstance = BaseApplication.getInstance().getRealmInstance();

        // The product selection is validated and stored first, so a bad config throws out of
        // onCreate before any job starts or the animation runs.
        readProductSelectionConfigJson();
        setUpPrerequisites();
        callInitialStampConfigurationInBackground();
        // On-boarding is not started here. It is chained from the version check: directly when the
        // check is skipped, or through the listener.
        callCheckVersionInBackground();
        animateSplashScreen();

    }

    /**
     * Stores the raw asset JSON under sconnect.v2.productSelector, then parses it and saves the
     * first field as the default product type. The raw JSON is stored even when parsing yields no
     * fields and the method then throws.
     */
    private void readProductSelectionConfigJson() {
        String productSelectionJson = Util.getLoadStringFromAsset(this, "product_selection_config.json");
        if (productSelectionJson == null) {
            throw new JsonIOException("product_selection_config.json shouldn't be empty, at least 1 default product selection must be configured. Please check the documentation");
        } else {
            SharedPreferenceStore.storeValue(this, "sconnect.v2.productSelector", productSelectionJson);

            ProductSelector productSelector = ProductSelector.fromJson(productSelectionJson);

            if (productSelector != null && productSelector.getFields().size() > 0) {
                //Set the default selection.
                SelectorField selectedProduct = productSelector.getFields().get(0);
                SharedPreferenceSDK.setProductTypeSelected(this, selectedProduct.toJson());
            } else {
                throw new JsonIOException("productSelector shouldn't be null, at least 1 default product selection must be configured. Please check product_selection_config.json");
            }
        }
    }


    public void callCheckVersionInBackground() {
        // The job runs only when forced update is enabled in resources and a connection exists.
        // Otherwise the on-boarding step and the version flag are both resolved immediately.
        if (getResources().getBoolean(R.bool.force_version_update_enable) && NetworkUtil.hasInternet(this)) {
            CheckApplicationVersionJob checkApplicationVersionJob = new CheckApplicationVersionJob();
            BaseApplication.addJobInBackground(checkApplicationVersionJob);
        } else {
            callOnBoardingInBackground();
            versionCheckLoaded();
        }
    }

    public void callOnBoardingInBackground() {
        // Disabled or offline on-boarding counts as loaded, so it never holds the splash.
        if (getResources().getBoolean(R.bool.on_boarding_enable) && NetworkUtil.hasInternet(this)) {
            OnBoardingPromotionJob onBoardingPromotionJob = new OnBoardingPromotionJob();
            BaseApplication.addJobInBackground(onBoardingPromotionJob);
        } else {
            onBoardingLoaded();
        }
    }

    public void callInitialStampConfigurationInBackground() {
        // Without internet, the locally stored stamp configuration is left as it is and the flag
        // is set straight away.
        if (NetworkUtil.hasInternet(this)) {
            InitialStampConfigurationJob initialStampConfigurationJob = new InitialStampConfigurationJob();
            BaseApplication.addJobInBackground(initialStampConfigurationJob);
        } else {
            initialStampConfigurationLoaded();
        }
    }


    /**
     * Reached only through the readiness gate. On a rooted device with root_checking enabled, an
     * error dialog is shown, and its confirm button only finishes this activity, so the flow goes
     * no further.
     */
    private void launchScreen() {

        if (getResources().getBoolean(R.bool.root_checking) && RootUtil.isDeviceRooted()) {

            runOnUiThread(() -> new SweetAlertDialog(SplashScreenActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.error_occurred))
                    .setContentText(getString(R.string.root_detection_error_occurred))
                    .setConfirmClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismissWithAnimation();
                        finish();
                    }).show());

        } else {
            goToAnotherScreenFlow(false, false);
            // finish takes the splash off the back stack, so pressing back on the next screen does
            // not return here.
            finish();
        }
    }

    /**
     * The splash goes on whatever the outcome: the main screen tries again when it starts the scanner.
     */
    @Override
    protected void onPrerequisites(boolean ready) {
        preloadSDKProvider();
    }

    public void preloadSDKProvider() {
        isSdkLoaded = true;
        isSdkAndVersionAndAnimationFinished();
    }

    public void versionCheckLoaded() {
        isVersionChecked = true;
        isSdkAndVersionAndAnimationFinished();
    }

    public void onBoardingLoaded() {
        isOnPromotionLoaded = true;
        isSdkAndVersionAndAnimationFinished();
    }

    private void initialStampConfigurationLoaded() {
        isInitialStampConfigurationLoaded = true;
        isSdkAndVersionAndAnimationFinished();
    }

    /**
     * Single gate for all five flags, and each loaded method calls it, so whichever flag arrives
     * last triggers launchScreen. For example, if the animation ends at 1000 ms and the stamp job
     * finishes at 1500 ms, only the stamp callback launches.
     */
    public void isSdkAndVersionAndAnimationFinished() {
        if (isAnimationEnded && isVersionChecked && isOnPromotionLoaded && isSdkLoaded && isInitialStampConfigurationLoaded) {
            launchScreen();
        }
    }


    private void animateSplashScreen() {
        // Scales the logo from half to full size about its own centre, with the pivot at 0.5 of
        // the view's width and height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(scaleAnimation);
        animation.setDuration(1000);
        // The 0.3 to 1 alpha fade runs alongside the scale for the same 1000 ms, but only the
        // scale set's end callback sets the animation flag.
        ObjectAnimator.ofFloat(logo,
                View.ALPHA, .3f, 1f).setDuration(1000).start();

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                isAnimationEnded = true;
                isSdkAndVersionAndAnimationFinished();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        logo.startAnimation(animation);

    }


    /**
     * Sticky, so a result posted before subscription is still delivered. Removing it afterwards
     * stops it being delivered again to a later subscriber.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VersionCheckingResponse versionCheckingResponse) {

        mProgress.setVisibility(View.INVISIBLE);
        onVersionCheckingDialog(versionCheckingResponse, this, listener);
        EventBus.getDefault().removeStickyEvent(versionCheckingResponse);

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimeOutEvent timeOutEvent) {
        mProgress.setVisibility(View.INVISIBLE);
        // A timeout is treated like a skip: the job's flag is set so the splash can continue.
        proceedToNextScreen(timeOutEvent.getJobId());
        EventBus.getDefault().removeStickyEvent(timeOutEvent);

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Promotion promotion) {
        // The promotion is saved as JSON under the promotion key before on-boarding is marked
        // done.
        SharedPreferenceStore.storeValue(this, "promotion", promotion.toJson());
        onBoardingLoaded();
        EventBus.getDefault().removeStickyEvent(promotion);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InitialStampConfiguration initialStampConfiguration) {

        // Compares the first locally stored configuration with the downloaded one by version.
        // Every branch ends by setting the stamp flag: a different version replaces all stored
        // rows, an equal version keeps them, and an empty store simply inserts.
        RealmResults<InitialStampConfiguration> stampConfigurations = RealmHelper.queryStampConfigurations(realmInstance);

        if (stampConfigurations.size() > 0) {
            InitialStampConfiguration stampConfigurationLocally = stampConfigurations.first();
            if (Objects.requireNonNull(stampConfigurationLocally).getVersion() != (initialStampConfiguration.getVersion())) {
                removePreviousStampConfiguration();
                saveStampConfigurationLocally(initialStampConfiguration);
            } else {
                initialStampConfigurationLoaded();
            }
        } else {
            saveStampConfigurationLocally(initialStampConfiguration);
        }
        EventBus.getDefault().removeStickyEvent(initialStampConfiguration);
    }

    private void saveStampConfigurationLocally(InitialStampConfiguration initialStampConfiguration) {
        RealmHelper.insertStampConfigurations(realmInstance, initialStampConfiguration);
        initialStampConfigurationLoaded();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExceptionEvent exceptionEvent) {

        // A skipped job lets the splash continue. Any other failure shows a server error dialog,
        // and dismissing it finishes the activity, so the next screen is never launched.
        if (exceptionEvent.isJobSkipped()) {
            proceedToNextScreen(exceptionEvent.getJobId());
        } else {
            final SweetAlertDialog alertDialog = new SweetAlertDialog(SplashScreenActivity.this);
            alertDialog.setTitleText(getString(R.string.server_error_title));
            alertDialog.setContentText(exceptionEvent.getDescriptionMessage() != null ? exceptionEvent.getDescriptionMessage() : getString(R.string.server_error));
            alertDialog.setCancelable(true);
            alertDialog.setOnDismissListener(dialog -> {
                alertDialog.cancel();
                finish();
            });
            alertDialog.show();
        }
        EventBus.getDefault().removeStickyEvent(exceptionEvent);
    }

    // Job 4 is the version check, job 5 the on-boarding promotion, job 7 the stamp configuration.
    private void proceedToNextScreen(int jobID) {
        // For job 4, onCancel(null) marks the version check done. The null id then always sends
        // promotionIdExisted into callOnBoardingInBackground.
        if (jobID == 4) {
            listener.onCancel(null);
            listener.promotionIdExisted(null);
        } else if (jobID == 5) {
            onBoardingLoaded();
        } else if (jobID == InitialStampConfigurationJob.JOB_ID) {
            initialStampConfigurationLoaded();
        }
    }

    /**
     * Deletes every stored stamp configuration, so only the configuration inserted next remains.
     */
    private void removePreviousStampConfiguration() {
        final RealmResults<InitialStampConfiguration> initialStampConfigurations = RealmHelper.queryStampConfigurations(realmInstance);
        RealmHelper.removeAllStampConfigurations(realmInstance, initialStampConfigurations);
    }
}
