/*
 * Tests the app's launch flow. Before each test the local backend server starts on the port taken
 * from LOCAL_HOST_URL. Each test then builds SplashScreenActivity from the package's launch intent
 * and calls settle, which runs the main looper until the splash either starts another screen or
 * shows a dialog. Tests choose the outcome by presetting preferences, the package version code or
 * the build tags, or by stopping the server, and then assert which screen started or what the
 * dialog says. After each test the splash is torn down and sticky EventBus events are cleared.
 */
package com.lorriria.gss.sicpaconnectproduct.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.lorriria.backend.LocalBackendServer;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.ui.information.TermsAndConditionActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.onboarding.OnBoardingActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;

/**
 * The app's start, from the manifest's launcher, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Application app;
    /**
     * Set only by launch. stopSplash uses it without a null check, so every test here calls
     * launch.
     */
    private ActivityController<SplashScreenActivity> splashController;
    private SplashScreenActivity splash;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port comes from the same LOCAL_HOST_URL resource the app uses, so the app's requests
        // reach this server.
        LocalBackendServer.start(URI.create(app.getString(R.string.LOCAL_HOST_URL)).getPort());
    }

    @After
    public void stopSplash() {
        // Tears the splash down in lifecycle order: pause, stop, destroy.
        splashController.pause().stop().destroy();
        // Sticky events stay in the default EventBus for the whole JVM. Without this, one left by
        // this test would be delivered to a subscriber that registers in the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Runs the main looper while the background jobs answer, until a screen is started or a dialog shows (30 s at
     * most).
     */
    static Intent settle(Application app) throws InterruptedException {
        // The deadline is 30 s of real time. Each pass advances the paused main looper by 100 ms
        // of virtual time, then sleeps 20 ms of real time so background job threads can post their
        // results.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns. A later call therefore sees
            // only the following start, which lets a test call settle again at each step of a
            // chain of screens.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Checked after the started-screen check, so a screen started in the same pass wins.
            // Null is returned both here and on timeout, so callers read
            // ShadowDialog.getLatestDialog to tell the two apart.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                return null;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private Intent launch() throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher entry is not the splash.
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible before the looper is
        // settled.
        splashController = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        splash = splashController.get();
        return settle(app);
    }

    private void versionCode(int code) {
        // Changes the version code the app reads from its own package info. Tests call this before
        // launch, so the splash sees the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> expected) {
        // Checks the target class before building it, so a wrong screen fails with a clear name
        // mismatch.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void firstLaunchGoesThroughTermsAndPromotionToTheMainScreen() throws Exception {
        // With empty preferences, the splash's first stop is the terms screen.
        TermsAndConditionActivity terms = open(launch(), TermsAndConditionActivity.class);
        terms.findViewById(R.id.actionBtn).performClick();

        // The screen after the terms is started asynchronously, so the looper is settled again. By
        // then "promo-1" is expected under promotion_id.
        OnBoardingActivity promotion = open(settle(app), OnBoardingActivity.class);
        assertEquals("promo-1", SharedPreferenceStore.getValue(app, "promotion_id", ""));
        promotion.findViewById(R.id.skipBtn).performClick();

        assertEquals(MainActivity.class.getName(), settle(app).getComponent().getClassName());
    }

    @Test
    public void aSecondLaunchGoesStraightToTheMainScreen() throws Exception {
        // Stores the two values the first launch writes, so neither the terms nor the promotion is
        // shown again.
        SharedPreferenceStore.storeValue(app, TermsAndConditionActivity.HAS_TERM_SHOWN, true);
        SharedPreferenceStore.storeValue(app, "promotion_id", "promo-1");

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withTheServerUnreachableTheSplashStillGoesOn() throws Exception {
        // The server is started and stopped at once, so requests to that port fail to connect. The
        // splash is still expected to go on to the terms screen.
        LocalBackendServer.start(URI.create(app.getString(R.string.LOCAL_HOST_URL)).getPort()).stop();

        assertEquals(TermsAndConditionActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aMandatoryUpdateShowsTheUpdateDialogAndGoesNoFurther() throws Exception {
        // With version code 120, the expected result is the mandatory-update dialog. settle
        // returns null because that dialog shows.
        versionCode(120);

        assertNull(launch());
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update required", dialog.getTitleText());
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // Confirming starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // Null here means no further screen started: either the dialog was still showing or 30 s
        // passed.
        assertNull(settle(app));
    }

    @Test
    public void anOptionalUpdateCanBeDeclined() throws Exception {
        versionCode(170);

        assertNull(launch());
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update available", dialog.getTitleText());
        // Cancelling the optional update lets the flow go on to the terms screen.
        dialog.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        assertEquals(TermsAndConditionActivity.class.getName(), settle(app).getComponent().getClassName());
    }

    @Test
    public void aRootedDeviceShowsTheErrorDialog() throws Exception {
        // Sets Build.TAGS for this test. With this value, the splash shows its root-detection
        // error instead of going on.
        ShadowBuild.setTags("test-keys");

        assertNull(launch());
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.root_detection_error_occurred), dialog.getContentText());
    }

    @Test
    public void aServerErrorShowsItsDialogAndClosingItClosesTheApp() throws Exception {
        // With version code -1, the expected result is the server-error dialog.
        versionCode(-1);

        assertNull(launch());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.server_error_title), ((SweetAlertDialog) dialog).getTitleText());
        // The dismiss listener runs through the main looper, so the looper is idled before
        // checking that the splash is finishing.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
