/*
 * Opens the main screen under Robolectric from the intent the splash produces, after starting the
 * local backend server, then checks the bottom tabs, the product-type tiles, the information
 * screen and the share item. Each test launches afresh in launch and tears both activities down in
 * stop. shownFragment and tap let a test switch tabs and read the fragment shown once the main
 * looper's pending work has run.
 */
package com.lorriria.gss.sicpaconnectproduct.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorriria.backend.LocalBackendServer;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.ui.information.InformationFragment;
import com.lorriria.gss.sicpaconnectproduct.ui.information.TermsAndConditionActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.productHistory.UserActivityHistoryFragment;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ScanSelectorFragment;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen as a second launch opens it from the splash, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private ActivityController<SplashScreenActivity> splash;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private BottomNavigationView navigation;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Listens on the port of the app's LOCAL_HOST_URL so the app's own requests reach it.
        LocalBackendServer.start(URI.create(app.getString(R.string.LOCAL_HOST_URL)).getPort());
        // The terms are marked as shown and promotion id promo-1 is stored beforehand, the state a
        // second launch finds.
        SharedPreferenceStore.storeValue(app, TermsAndConditionActivity.HAS_TERM_SHOWN, true);
        SharedPreferenceStore.storeValue(app, "promotion_id", "promo-1");
        splash = Robolectric.buildActivity(SplashScreenActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The main activity starts from the intent that SplashScreenActivityTest.settle returns
        // after the splash has run.
        mainController = Robolectric.buildActivity(MainActivity.class, SplashScreenActivityTest.settle(app)).setup();
        main = mainController.get();
        navigation = main.findViewById(R.id.navigation);
    }

    @After
    public void stop() {
        splash.pause().stop().destroy();
        mainController.pause().stop().destroy();
        // EventBus.getDefault() is shared by all tests, so sticky events left behind would reach
        // the next test's subscribers.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private Object shownFragment() {
        // Idles the main looper first so that fragment transactions queued by a tab switch have
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void tap(int position) {
        // Selects by the item's id, which runs the navigation's selection listener as a tap would.
        navigation.setSelectedItemId(navigation.getMenu().getItem(position).getItemId());
    }

    @Test
    public void theBottomTabsFollowTabOrderAndSwitchTheScreens() {
        Menu menu = navigation.getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // The tab order must be Scan, Report, Info, Activity, with Scan's fragment shown first.
        assertEquals(List.of("Scan", "Report", "Info", "Activity"), titles);
        assertEquals(ScanSelectorFragment.class, shownFragment().getClass());

        tap(3);
        assertEquals(UserActivityHistoryFragment.class, shownFragment().getClass());
        // The action bar title follows the selected tab.
        assertEquals("Activity", main.getSupportActionBar().getTitle());
        tap(2);
        assertEquals(InformationFragment.class, shownFragment().getClass());
    }

    @Test
    public void theProductTypeSelectorShowsATileForEachConfiguredField() {
        shownFragment();
        // Reads each tile's button label in container order, skipping children that have no
        // button.
        ViewGroup tiles = main.findViewById(R.id.base_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            Button button = tiles.getChildAt(i).findViewById(R.id.button);
            if (button != null) {
                names.add(button.getText().toString());
            }
        }
        assertEquals(List.of(app.getString(R.string.qr_scan), app.getString(R.string.dm_scan), app.getString(R.string.hrc_scan),
                app.getString(R.string.manual_code_entry)), names);
    }

    @Test
    public void theInformationScreenShowsItsSectionsAndOpensTheTerms() {
        tap(2);
        shownFragment();
        TextView sectionTitle = main.findViewById(R.id.title);
        // The section title is the about string formatted with the app name.
        assertEquals(app.getString(R.string.about_lorriria_connect, app.getString(R.string.app_name)), sectionTitle.getText().toString());
        assertEquals("Version 1.8.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.txt_stamp_config_version)).getText().toString());

        main.findViewById(R.id.actionBtn).performClick();
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(TermsAndConditionActivity.class.getName(), terms.getComponent().getClassName());
        // The terms screen must be told it was opened from the info screen, and a missing extra
        // would read as 0.
        assertEquals(TermsAndConditionActivity.FROM_INFO_SCREEN, terms.getIntExtra("screen", 0));
    }

    @Test
    public void theShareItemSendsTheShareIntent() {
        tap(2);
        shownFragment();
        // Clicks the share item through the activity's options menu.
        shadowOf(main).clickMenuItem(R.id.nav_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose text is the share message, a space, then
        // the app's URL.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.check_out_your_app) + " " + app.getString(R.string.share_app_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
