/*
 * Runs the app's scan flow end to end under Robolectric: each test builds the main screen, then
 * clicks, types or feeds camera images through the manual entry, scanner, barcode, colour-shift
 * and result screens, and checks what they show and what Realm keeps. setUp gives each test a
 * fresh EventBus default bus, starts the local backend on the port of LOCAL_HOST_URL, grants
 * camera and location permissions and registers a back-facing camera. tearDown clears the camera
 * image and destroys the screens still listed. New screens come only through next, which waits on
 * the main looper for the app's next started activity of a class and keeps the screens list in
 * order with the front screen last. The helpers find views by their text, read TextViews and draw
 * barcode or printed-code images that ShadowImageFileCamera hands to the camera.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lorriria.backend.LocalBackendServer;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper;
import com.lorriria.gss.sicpaconnectproduct.job.InitialStampConfigurationJob;
import com.lorriria.gss.sicpaconnectproduct.model.ColorshiftConfiguration;
import com.lorriria.gss.sicpaconnectproduct.model.Image;
import com.lorriria.gss.sicpaconnectproduct.model.InitialStampConfiguration;
import com.lorriria.gss.sicpaconnectproduct.model.ProductSelector;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;
import com.lorriria.gss.sicpaconnectproduct.ui.GenericErrorActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.MainActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.supportPhone.SupportedPhoneActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.report.addReport.ReportActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.Const;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceSDK;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;
import com.lorriria.gss.sicpaconnectproduct.widgets.GaugeView;
import com.lorriria.ns.android.api.scanning.NSAbstractFragmentTest;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;

import io.realm.RealmList;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import robolectric.standins.ShadowImageFileCamera;

/**
 * The scan flow from the main screen (manual entry, scanner) to the verification result, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanFlowTest {

    /**
     * Holds the image files that the image helpers write for the camera; JUnit deletes the folder
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in setUp; its shadow records the activities the app starts and the permissions it holds,
     * and next reads from it.
     */
    private Application app;
    /** The activities the app started, the last one in front. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Runs before each test. The order matters: the bus is replaced before any screen can register
     * on it, and the server and permissions are in place before mainScreen builds a screen.
     */
    @Before
    public void setUp() throws Exception {
        // Screens of earlier tests in this JVM that were never stopped stay registered with EventBus's default bus, a
        // static one: each test starts with a new bus.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        // The field is private and static, so reflection needs access switched on, and set takes a
        // null target.
        defaultBus.setAccessible(true);
        // With the field null, the next EventBus.getDefault() builds a new bus, and earlier tests'
        // subscribers and sticky events are not on it.
        defaultBus.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // The port comes from the same URL resource the app uses, so its requests reach this
        // server.
        LocalBackendServer.start(URI.create(app.getString(R.string.LOCAL_HOST_URL)).getPort());
        // Location is granted with the camera, so no screen in these tests stops at a permission
        // prompt unless a test denies one again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Registers camera id 0 as the only camera, facing back, so code that asks the legacy
        // camera API for a back camera finds one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The legacy camera is the one the camera stand-in feeds.
        InternalCustomization.setAllowCamera2(false);
    }

    @After
    public void tearDown() {
        // The camera image is static state and would otherwise carry over into the next test.
        ShadowImageFileCamera.setImage(null);
        // Each listed screen goes through pause, stop and destroy in lifecycle order, ending its
        // bus registrations and timers. Screens that next already destroyed were taken out of the
        // list, so none is destroyed twice.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Clears sticky events that the screens posted during the test from the bus that the next
        // setUp replaces.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Polls done until it holds. Each round runs 50 ms of queued main-looper work, then sleeps 20
     * ms of real time so background threads and the server can advance. After 60 s of wall-clock
     * time it fails with the given name. If done is already true, nothing idles. A condition that
     * first holds after the second round has run 100 ms of looper time.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The update clause is the sleep, so done is checked again right after each pause.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }

    /**
     * Waits for the app to start the given screen (screens that the background jobs of an earlier test start late are
     * passed over), and shows it in front of the others, which pause, then stop.
     */
    <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // The lambda can only capture effectively final locals, so the last intent it reads is
        // kept in a one-element array.
        Intent[] started = new Intent[1];
        // Each poll takes one intent off the shadow's queue. Intents for other classes are dropped
        // and never come back, which is how late screens from earlier work are passed over.
        waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && type.getName().equals(started[0].getComponent().getClassName()));
        // The predicate destroys each finishing screen as a side effect. destroy returns its
        // controller, so the && only chains that step, and a screen is removed exactly when it is
        // finishing.
        screens.removeIf(screen -> screen.get().isFinishing() && screen.pause().stop().destroy() != null);
        // Keeps the list in lifecycle order. With Main and Entry listed, next(Barcode) stops Main
        // and pauses Entry, and Barcode is then resumed. The call after that stops Entry and
        // pauses Barcode.
        if (screens.size() > 1) {
            screens.get(screens.size() - 2).stop();
        }
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause();
        }
        // The captured intent is passed on so its extras reach the new screen. setup runs create,
        // start, resume and makes the screen visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, started[0]).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The main screen, with what the splash screen keeps: the product types (the first selected) and the stamps. */
    MainActivity mainScreen() throws InterruptedException {
        // Reads the product-type JSON from the app's assets and stores it under the schema key.
        // The first field of its selector becomes the selected product type.
        String productTypes = Util.getLoadStringFromAsset(app, "product_selection_config.json");
        SharedPreferenceStore.storeValue(app, Const.SCHEMA_PRODUCT_SELECTION, productTypes);
        SharedPreferenceSDK.setProductTypeSelected(app, ProductSelector.fromJson(productTypes).getFields().get(0).toJson());
        // onRun is called directly on the test thread, so its work is done when the next line
        // runs.
        new InitialStampConfigurationJob().onRun();
        // Takes the InitialStampConfiguration sticky event off the bus and stores it in Realm, so
        // it does not linger on the bus for later screens.
        RealmHelper.insertStampConfigurations(BaseApplication.getInstance().getRealmInstance(),
                EventBus.getDefault().removeStickyEvent(InitialStampConfiguration.class));
        // The main screen is built without an intent rather than through next, and it becomes the
        // bottom of the screens list.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        return main.get();
    }

    /** The main screen's manual entry tile. */
    ManualEntryActivity manualEntry() throws InterruptedException {
        MainActivity main = mainScreen();
        // The assertion holds only if some view with that text had a click listener that ran.
        assertTrue(click(main.getWindow().getDecorView(), app.getString(R.string.manual_code_entry)));
        return next(ManualEntryActivity.class);
    }

    /**
     * Depth-first search for a TextView whose text equals the given one; Buttons match because
     * they are TextViews. contentEquals compares the text even when it carries spans. A match
     * without a click listener returns false, so the search moves on to later siblings instead of
     * stopping.
     */
    static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // The instanceof test in the condition gives leaf views zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * setText notifies the field's TextWatchers as typing would, so checks that react to input
     * run.
     */
    static void type(Activity activity, String code) {
        ((TextView) activity.findViewById(R.id.editTextProductId)).setText(code);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Assumes the id names a TextView under the view. A missing id gives a NullPointerException,
     * another view type a ClassCastException.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types a code on the manual entry screen and verifies it: the barcode screen comes next. */
    BarcodeScanActivity verify(String code) throws InterruptedException {
        ManualEntryActivity entry = manualEntry();
        type(entry, code);
        // With the network shown as available, this click opens the barcode screen, which next
        // waits for.
        entry.findViewById(R.id.verifyButton).performClick();
        return next(BarcodeScanActivity.class);
    }

    /** Types the barcode in the dialog that the barcode screen shows when it has read none in time. */
    void typeBarcode(String barcode) {
        // Runs barcode_scan_timeout seconds of main-looper time so the barcode screen's timer runs
        // out. The newest dialog is then taken to be its manual barcode dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(app.getResources().getInteger(R.integer.barcode_scan_timeout)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editTextBarcode)).setText(barcode);
        // The positive button submits the typed barcode in place of a scanned one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the resource id that the image's current drawable was inflated from, so tests can
     * compare it against R.drawable ids.
     */
    static int drawable(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTypedCodeGoesThroughTheBarcodeAndColourShiftStepsToItsStoredResult() throws Exception {
        // The typed code and the barcode go to the local backend, and the status, message and
        // field values asserted below are its answer for that pair.
        verify("PR10000001");
        typeBarcode("4006381333931");
        ColourShiftVerificationActivity colourShift = next(ColourShiftVerificationActivity.class);
        // The colour-shift screen animates the stamp rather than showing a still image.
        assertTrue(((ImageView) colourShift.findViewById(R.id.stampImage)).getDrawable() instanceof AnimationDrawable);
        assertTrue(click(colourShift.getWindow().getDecorView(), app.getString(R.string.yes)));

        ScanResponseActivity result = next(ScanResponseActivity.class);
        assertEquals("Suspicious", text(result, R.id.status));
        assertEquals("The stamp does not belong to this product's barcode.", text(result, R.id.statusAuthTxt));
        // The result lists five rows. getChildAt(1) is the second row laid out, and its value
        // shows the product name.
        RecyclerView fields = result.findViewById(R.id.recyclerView);
        assertEquals(5, fields.getAdapter().getItemCount());
        assertEquals("Eau de toilette 50 ml", text(fields.getChildAt(1), R.id.value));
        // The scan is kept in Realm with the typed code; it is the only record, since each test
        // starts from an empty list.
        ProductVerification stored = RealmHelper.queryAllProduct(BaseApplication.getInstance().getRealmInstance()).get(0).getProductScanned();
        assertEquals("PR10000001", stored.getHrc());
    }

    @Test
    public void skippingTheBarcodeAndSeeingNoColourShiftGivesAFake() throws Exception {
        BarcodeScanActivity barcode = verify("PR10000001");
        // The skip item leaves the barcode screen without a barcode.
        shadowOf(barcode).clickMenuItem(R.id.nav_skip);
        ColourShiftVerificationActivity colourShift = next(ColourShiftVerificationActivity.class);
        // Answering that no colour shift was seen turns the same code into a Fake result.
        assertTrue(click(colourShift.getWindow().getDecorView(), app.getString(R.string.no)));

        ScanResponseActivity result = next(ScanResponseActivity.class);
        assertEquals("Fake", text(result, R.id.status));
    }

    @Test
    public void anUnknownCodeGivesTheNotVerifiedResult() throws Exception {
        BarcodeScanActivity barcode = verify("ZZ99999999");
        shadowOf(barcode).clickMenuItem(R.id.nav_skip);
        ColourShiftVerificationActivity colourShift = next(ColourShiftVerificationActivity.class);
        // Calls the screen's yes handler directly with a null view, so the handler must not read
        // its argument.
        colourShift.clickingYes(null);

        ScanResponseActivity result = next(ScanResponseActivity.class);
        assertEquals("Unknown code", text(result, R.id.status));
        // For this result the gauge's angle is 180, with zero tolerance.
        assertEquals("the gauge at 0 %", 180, ((GaugeView) result.findViewById(R.id.gaugeView)).getAngle(), 0);
    }

    @Test
    public void onTheResultAFieldIsValidatedAndTheSupportedPhonesOpenFromTheInformationDialog() throws Exception {
        shadowOf(verify("PR10000001")).clickMenuItem(R.id.nav_skip);
        next(ColourShiftVerificationActivity.class).clickingYes(null);
        ScanResponseActivity result = next(ScanResponseActivity.class);
        assertEquals("Genuine code", text(result, R.id.status));

        // The first row holds the product id; before validation its swipe icon is the product one.
        View productId = ((RecyclerView) result.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(R.drawable.product_swipe_icon, drawable(productId.findViewById(R.id.imageViewSwipe)));
        productId.findViewById(R.id.tick).performClick();
        // The icon changes only after the validation finishes, so the test polls rather than
        // asserting at once.
        waitFor("the validated field", () -> drawable(productId.findViewById(R.id.imageViewSwipe)) == R.drawable.tick_swipe);
        ProductVerification stored = RealmHelper.queryAllProduct(BaseApplication.getInstance().getRealmInstance()).get(0).getProductScanned();
        // The validated status is written to the stored scan's first field as well as to the row.
        assertEquals(ProductFieldStatus.VERIFIED.getValue(), stored.getProductFields().get(0).getStatus());

        result.findViewById(R.id.infoButton).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The full check of the printed code needs a supported phone.", ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        // The positive button of the information dialog leads to the supported-phones screen.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(SupportedPhoneActivity.class);
    }

    /** On a denser screen than the default one, the barcode scanner picks a 640 x 480 preview, sharp enough for 13 digits. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aBarcodeReadByTheCameraIsSentWithTheCode() throws Exception {
        // The camera's frames are landscape, the screen portrait: a barcode held upright has its bars across the frame.
        BitMatrix bars = new EAN13Writer().encode("7612345678900", BarcodeFormat.EAN_13, 0, 0);
        // Turns the code a quarter turn: the matrix is 40 wide and as tall as the EAN row is long,
        // and each dark module x becomes a full-width line at row x. If module 3 is dark, row 3 is
        // set across all 40 columns.
        BitMatrix upright = new BitMatrix(40, bars.getWidth());
        for (int x = 0; x < bars.getWidth(); x++) {
            if (bars.get(x, 0)) {
                upright.setRegion(0, x, 40, 1);
            }
        }
        // The main scanner first sees the printed code, which leads to the barcode screen. The
        // camera image is then switched to the barcode for that screen's reader.
        ShadowImageFileCamera.setImage(printedCode("PR10000001"));
        scanner(mainScreen(), R.string.hrc_scan);
        BarcodeScanActivity barcode = next(BarcodeScanActivity.class);
        ShadowImageFileCamera.setImage(NSAbstractFragmentTest.image(folder, upright, 3));
        // The barcode view's first child is the TextureView its camera preview draws into.
        TextureView preview = (TextureView) ((DecoratedBarcodeView) barcode.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView().getChildAt(0);
        // Robolectric's TextureView draws nothing, so its surface never becomes available by itself.
        preview.setSurfaceTexture(new SurfaceTexture(0));
        // Calling the listener by hand starts the preview and decoding as a shown surface would.
        // The decoded barcode then moves the flow to the colour-shift screen.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), preview.getWidth(), preview.getHeight());
        next(ColourShiftVerificationActivity.class).clickingYes(null);

        assertEquals("Genuine", text(next(ScanResponseActivity.class), R.id.status));
    }

    @Test
    public void aFieldsUrlOpensInACustomTab() throws Exception {
        shadowOf(verify("PR20000002")).clickMenuItem(R.id.nav_skip);
        next(ColourShiftVerificationActivity.class).clickingYes(null);
        ScanResponseActivity result = next(ScanResponseActivity.class);

        // Clicking the row text that holds the URL starts a view intent for it. That intent is not
        // an app screen, so it is read from the shadow instead of through next.
        assertTrue(click(result.findViewById(R.id.recyclerView), "https://pv.example/recipes/olive-oil"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pv.example/recipes/olive-oil", view.getDataString());
    }

    @Test
    public void aServerFailureShowsTheErrorScreen() throws Exception {
        shadowOf(verify("ZZ99999999")).clickMenuItem(R.id.nav_skip);
        ColourShiftVerificationActivity colourShift = next(ColourShiftVerificationActivity.class);
        // The server returned for the app's port is stopped before the colour-shift answer is
        // sent, so the verification request that follows fails.
        LocalBackendServer.start(URI.create(app.getString(R.string.LOCAL_HOST_URL)).getPort()).stop();
        colourShift.clickingYes(null);

        GenericErrorActivity error = next(GenericErrorActivity.class);
        assertEquals(app.getString(R.string.verification_failed), text(error, R.id.title));
        // The error screen's button closes that screen.
        error.findViewById(R.id.button).performClick();
        assertTrue(error.isFinishing());
    }

    @Test
    public void withoutNetworkTheCodeIsNotSent() throws Exception {
        ManualEntryActivity entry = manualEntry();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, verifying stops at a dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(entry, "PR10000001");
        entry.findViewById(R.id.verifyButton).performClick();

        assertEquals(app.getString(R.string.no_internet_connection_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // next already took the manual entry intent off the queue, so null here means nothing was
        // started after it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCodeThatDoesNotMatchTheManualEntryRegexKeepsVerifyOff() throws Exception {
        ManualEntryActivity entry = manualEntry();
        // A code too short for the manual entry pattern leaves the button off, and a full code
        // turns it on as soon as it is set.
        type(entry, "PR1");
        assertFalse(entry.findViewById(R.id.verifyButton).isEnabled());
        type(entry, "PR10000001");
        assertTrue(entry.findViewById(R.id.verifyButton).isEnabled());
    }

    /** The main screen with the scanner of the given product type started. */
    ScanFragment scanner(MainActivity main, int productType) throws InterruptedException {
        assertTrue(click(main.getWindow().getDecorView(), app.getString(productType)));
        waitFor("the scanner", () -> main.doesFragmentManagerHold(ScanFragment.CLASSNAME));
        return (ScanFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ScanFragment).findFirst().get();
    }

    @Test
    public void theTorchIsSwitchedOnAndOffFromTheMenu() throws Exception {
        MainActivity main = mainScreen();
        scanner(main, R.string.qr_scan);
        // The toolbar item is added to the view tree only after the scanner has set up its menu,
        // and it is shown later still, so each step is polled.
        waitFor("the torch item", () -> main.getWindow().getDecorView().findViewById(R.id.nav_flash) != null);
        ActionMenuItemView torch = main.getWindow().getDecorView().findViewById(R.id.nav_flash);
        waitFor("the torch shown", torch::isShown);

        // Each click toggles both the icon and the stored torch preference.
        torch.performClick();
        assertEquals(R.drawable.torch_on, shadowOf(torch.getItemData().getIcon()).getCreatedFromResId());
        // Each read's default is the opposite of the expected value, so a missing preference fails
        // the assertion.
        assertTrue(SharedPreferenceStore.getValue(app, Const.FLASH_ICON_PREFERENCE, false));
        torch.performClick();
        assertEquals(R.drawable.torch_off, shadowOf(torch.getItemData().getIcon()).getCreatedFromResId());
        assertFalse(SharedPreferenceStore.getValue(app, Const.FLASH_ICON_PREFERENCE, true));
    }

    @Test
    public void theScannerTimeoutDialogRetriesOrOpensTheManualEntry() throws Exception {
        ScanFragment scan = scanner(mainScreen(), R.string.qr_scan);
        Duration timeout = Duration.ofSeconds(app.getResources().getInteger(R.integer.scanner_timeout_duration));
        shadowOf(Looper.getMainLooper()).idleFor(timeout);
        // Reads the scanner's timer dialog straight from its field once scanner_timeout_duration
        // seconds of looper time have run.
        AlertDialog dialog = scan.mTimerDialog.timeoutDialog;
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.timeout_title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // The neutral button retries. idle runs the queued dismissal, and a second full timeout
        // shows the same dialog again.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(timeout);
        assertTrue(dialog.isShowing());
        // The positive button opens manual entry.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(ManualEntryActivity.class);
    }

    @Test
    public void theScannerTimeoutDialogOpensTheReportForm() throws Exception {
        ScanFragment scan = scanner(mainScreen(), R.string.qr_scan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(app.getResources().getInteger(R.integer.scanner_timeout_duration)));
        // The negative button opens the report form.
        scan.mTimerDialog.timeoutDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ReportActivity report = next(ReportActivity.class);
        // The report form puts content in its container once it starts.
        assertTrue(((ViewGroup) report.findViewById(R.id.container)).getChildCount() > 0);
    }

    /**
     * Shows the image to the camera of the scanner of the product type, in the app's scan strategy, skips the barcode if
     * asked and sees the colour shift.
     */
    ScanResponseActivity scan(int productType, File image, boolean barcodeStep) throws Exception {
        ShadowImageFileCamera.setImage(image);
        scanner(mainScreen(), productType);
        if (barcodeStep) {
            shadowOf(next(BarcodeScanActivity.class)).clickMenuItem(R.id.nav_skip);
        }
        next(ColourShiftVerificationActivity.class).clickingYes(null);
        return next(ScanResponseActivity.class);
    }

    @Test
    public void aScannedQrCodeShowsItsProduct() throws Exception {
        // The QR content is read by the scanner; the result shows and stores that product.
        ScanResponseActivity result = scan(R.string.qr_scan, NSAbstractFragmentTest.qrImage(folder, "HTTPS://PV.EXAMPLE/PR10000001"), true);

        assertEquals("Genuine", text(result, R.id.status));
        assertEquals("Eau de toilette 50 ml", text(((RecyclerView) result.findViewById(R.id.recyclerView)).getChildAt(1), R.id.value));
        assertEquals("PR10000001", RealmHelper.queryAllProduct(BaseApplication.getInstance().getRealmInstance()).get(0).getProductScanned().getHrc());
    }

    /** The code printed upright on the product, so across the camera's landscape frame, as a print seen by a camera. */
    File printedCode(String code) throws Exception {
        BufferedImage print = new BufferedImage(40, 200, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D graphics = print.createGraphics();
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        graphics.rotate(-Math.PI / 2, 20, 100);
        // Centres the text on the turning point: a string 80 px wide starts at x 20 - 40 = -20, so
        // after the turn it spans y 60 to 140. The baseline sits 7 px past the centre, so glyphs
        // about 20 px tall fit inside the 40 px width.
        graphics.drawString(code, 20 - graphics.getFontMetrics().stringWidth(code) / 2, 107);
        graphics.dispose();
        // The image starts black and the text is drawn in the graphics' default colour, white. Any
        // pixel with non-zero RGB is text and becomes a set, dark bit in the matrix: 0xffffffff
        // masks to 0xffffff and is set, 0xff000000 masks to 0 and stays clear.
        BitMatrix ink = new BitMatrix(40, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 40; x++) {
                if ((print.getRGB(x, y) & 0xffffff) != 0) {
                    ink.set(x, y);
                }
            }
        }
        return NSAbstractFragmentTest.image(folder, ink, 1);
    }

    @Test
    public void aPrintedCodeIsReadWithThePrintedCodeProductType() throws Exception {
        // The printed-code product type reads the text from the camera; the barcode step follows
        // and is skipped.
        ScanResponseActivity result = scan(R.string.hrc_scan, printedCode("PR30000003"), true);

        assertEquals("Genuine", text(result, R.id.status));
        assertEquals("Green tea 100 g", text(((RecyclerView) result.findViewById(R.id.recyclerView)).getChildAt(1), R.id.value));
    }

    @Test
    public void aScannedDataMatrixShowsItsProduct() throws Exception {
        // Data matrix scans skip the barcode screen in this flow, so no skip is made.
        ScanResponseActivity result = scan(R.string.dm_scan, NSAbstractFragmentTest.dmImage(folder, "PV/PR20000002", 14), false);

        assertEquals("Genuine", text(result, R.id.status));
        assertEquals("Olive oil 1 l", text(((RecyclerView) result.findViewById(R.id.recyclerView)).getChildAt(1), R.id.value));
    }


    /**
     * First launch: the barcode screen asks for the camera, the system dialog pauses it, the permission is granted and
     * the screen resumes; when no barcode is read in time one manual entry dialog opens, not two.
     */
    @Test
    public void afterTheCameraIsGrantedTheBarcodeTimeoutOpensOneManualDialog() throws Exception {
        // The camera permission is taken back so the barcode screen has to ask for it.
        ManualEntryActivity entry = manualEntry();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        type(entry, "PR10000001");
        entry.findViewById(R.id.verifyButton).performClick();
        BarcodeScanActivity barcode = next(BarcodeScanActivity.class);
        ActivityController<? extends Activity> screen = screens.get(screens.size() - 1);

        // Pausing the barcode screen plays the part of the system permission dialog covering it.
        screen.pause();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is delivered by hand, with the granted camera, before the screen
        // resumes.
        barcode.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        screen.resume();
        // Runs one second past the barcode timeout. If both the start and the resume after the
        // grant set off timers, two manual dialogs would show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(app.getResources().getInteger(R.integer.barcode_scan_timeout) + 1));

        // Counts the dialogs still showing that hold the barcode field, which only the manual
        // barcode dialog has.
        long manualDialogs = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && dialog.findViewById(R.id.editTextBarcode) != null).count();
        assertEquals(1, manualDialogs);
    }


    /** A stored colour-shift frame that cannot be read sends the user to manual entry once, and the colour-shift screen goes away. */
    @Test
    public void anUnreadableColourShiftFrameFallsBackToManualEntryAndClosesTheScreen() throws Exception {
        MainActivity main = mainScreen();
        // Stores a colour-shift configuration, id 77, whose only frame names a file that is not
        // there.
        Image frame = new Image();
        frame.setFileName("no-such-frame.png");
        ColorshiftConfiguration configuration = new ColorshiftConfiguration();
        configuration.setColorShiftId(77);
        configuration.setColorshiftImages(new RealmList<>(frame));
        RealmHelper.insertColorshiftConfigurations(BaseApplication.getInstance().getRealmInstance(), configuration);

        // Starts the colour-shift screen from the main screen for that id; next then picks up its
        // intent.
        ColourShiftVerificationActivity.start(main, 77, null);
        ColourShiftVerificationActivity colourShift = next(ColourShiftVerificationActivity.class);
        // The frame cannot be read, so the screen sends the user on to manual entry.
        next(ManualEntryActivity.class);
        // back is swallowed on the colour-shift screen: it must not stay behind manual entry
        assertTrue(colourShift.isFinishing());
    }
}
