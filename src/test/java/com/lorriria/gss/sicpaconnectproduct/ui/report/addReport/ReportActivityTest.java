/*
 * End-to-end tests of the report form against the local backend server. One test files a general
 * report from the main screen's report tab; others file a field report from a scan result screen,
 * scan a barcode into a field, and submit while offline. Every screen is opened through open,
 * which records its controller so closeScreens can pause and stop it after the test. startNext
 * waits, while driving the main looper, for the screen an activity starts and then opens it. field
 * finds a form field by its schema name. The server is kept in a static field, started before each
 * test and stopped once after the class.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lorriria.backend.LocalBackendServer;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper;
import com.lorriria.gss.sicpaconnectproduct.database.UserActivity;
import com.lorriria.gss.sicpaconnectproduct.database.UserActivityType;
import com.lorriria.gss.sicpaconnectproduct.job.GetReportSchemaJob;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerification;
import com.lorriria.gss.sicpaconnectproduct.model.ProductVerificationObject;
import com.lorriria.gss.sicpaconnectproduct.ui.MainActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.SplashScreenActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.information.TermsAndConditionActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.productHistory.ProductAdapter;
import com.lorriria.gss.sicpaconnectproduct.ui.report.BarcodeCaptureActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.report.ReportFragment;
import com.lorriria.gss.sicpaconnectproduct.ui.report.ReportedProductDetailsActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ProductFieldStatus;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ScanResponseActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.Const;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import io.realm.RealmList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    private static LocalBackendServer server;
    /**
     * Every controller opened during the current test, in opening order, for closeScreens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        try {
            // The port is parsed from the resource URL, so the server listens where the app sends
            // its requests.
            server = LocalBackendServer.start(Uri.parse(app.getString(R.string.LOCAL_HOST_URL)).getPort());
        } catch (BindException e) {
            // another sandbox of this JVM (other test classes) serves that port
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void generalReportFromTheReportTabIsValidatedSubmittedWithItsPictureAndKeptInHistory() throws IOException {
        MainActivity main = reportTab();
        main.findViewById(R.id.reportButton).performClick();
        // Opening the form goes through background work, so startNext waits for the start instead
        // of reading it at once.
        ReportActivity report = startNext(main, ReportActivity.class);

        // whistle-blowing context: the dropdown offers that list, and sends the value of the label chosen
        report.findViewById(R.id.reason).performClick();
        // The dropdown shows its options in a dialog list. Position 1 is the second label, and the
        // field then shows that label.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, options.getCount());
        options.performItemClick(null, 1, 1);
        assertEquals("Suspicious place", ((EditText) report.findViewById(R.id.reason)).getText().toString());

        SwitchCompat anonymous = (SwitchCompat) field(report, "anonymous").getFieldView();
        anonymous.setChecked(true);
        // INVISIBLE, not GONE: the email and phone fields keep their space while the anonymous
        // switch is on.
        assertEquals(View.INVISIBLE, field(report, "email").getVisibility());
        assertEquals(View.INVISIBLE, field(report, "phone").getVisibility());
        assertEquals(View.VISIBLE, field(report, "consent").getVisibility());

        // The permission, an enabled GPS provider and a last known location (46.52, 6.63, stamped
        // now) are all set before the switch is turned on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.52);
        here.setLongitude(6.63);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SwitchCompat location = (SwitchCompat) field(report, "location").getFieldView();
        location.setChecked(true);
        // Gives the location lookup a second of virtual time. The switch is expected to still be
        // checked afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(location.isChecked());

        // the picture: camera or gallery through the crop screen, then compressed to fit 480x640
        ImageView picture = (ImageView) field(report, "productPicture").getFieldView();
        report.findViewById(R.id.pictureButton).performClick();
        // The picture button asks for a result from the crop screen under CropImage's request
        // code.
        ShadowActivity.IntentForResult cropRequest = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, cropRequest.requestCode);
        Intent crop = cropRequest.intent;
        Activity cropper = open(CropImageActivity.class, crop);
        Intent chooser = shadowOf(cropper).getNextStartedActivityForResult().intent;
        // The crop screen starts its own source chooser. It is answered here with a file URI for a
        // 1200x1600 PNG.
        shadowOf(cropper).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(1200, 1600))));
        assertTrue(cropper.isFinishing());
        // Hands the cropper's result code and data back to the report form, as the system would
        // when the crop screen finishes.
        shadowOf(report).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(View.GONE, report.findViewById(R.id.pictureButton).getVisibility());
        // The form stores the processed picture as a tag under report_image_base54 on the image
        // view.
        assertNotNull(picture.getTag(R.id.report_image_base54));
        // The compressed copy is found in the cache directory by its "luban" name prefix.
        // 1200x1600 scaled by 0.4 on each side gives 480x640, keeping the 3:4 ratio.
        File[] compressed = app.getCacheDir().listFiles((dir, name) -> name.startsWith("luban"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed[0].getPath(), bounds);
        assertEquals(480, bounds.outWidth);
        assertEquals(640, bounds.outHeight);

        // required fields left empty, one beside the fields the switch hides: each message shows once, and nothing
        // is sent
        shadowOf(report).clickMenuItem(R.id.nav_report_submit);
        SweetAlertDialog error = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists one message per line. Empty lines are dropped before comparing, so only
        // the two messages count, in this order.
        assertEquals(Arrays.asList("Please describe the problem", "Please give consent"),
                Arrays.stream(error.getContentText().split("\n")).filter(line -> !line.isEmpty()).collect(Collectors.toList()));
        // Nothing may be stored in history while validation fails.
        assertTrue(RealmHelper.queryAllProduct(BaseApplication.getInstance().getRealmInstance()).isEmpty());
        error.dismiss();

        ((EditText) field(report, "description").getFieldView()).setText("No stamp on the bottles of this shop");
        ((CheckBox) field(report, "consent").getFieldView()).setChecked(true);
        shadowOf(report).clickMenuItem(R.id.nav_report_submit);
        // The reference-number view appears only once the server's answer has been handled.
        waitFor(() -> report.findViewById(R.id.referenceNumber) != null);
        String incident = ((TextView) report.findViewById(R.id.referenceNumber)).getText().toString();
        // The actual text is passed as the failure message, so a mismatch shows what was received.
        assertTrue(incident, incident.matches("INC-[0-9]{6}"));

        // History holds exactly this one entry, so first() is the report just sent.
        UserActivity saved = RealmHelper.queryAllProduct(BaseApplication.getInstance().getRealmInstance()).first();
        assertEquals(UserActivityType.Report, saved.getActivityType());
        assertEquals(incident, saved.getUserReport().getReportingResponse().getIncidentNumber());

        // opened again from the history
        historyRow(report, saved).performClick();
        ReportedProductDetailsActivity details = startNext(report, ReportedProductDetailsActivity.class);
        // texts joins only visible text, so hidden views cannot make these checks pass.
        String shown = texts(details.findViewById(R.id.report_messages));
        assertTrue(shown, shown.contains(incident));
        assertTrue(shown, shown.contains("Suspicious place"));
        // The location is expected to be shown as latitude and longitude joined by a semicolon.
        assertTrue(shown, shown.contains("46.52;6.63"));
        // A picture was attached, so the no-image message must not appear.
        assertFalse(shown, shown.contains(app.getString(R.string.no_image_attached)));
    }

    @Test
    public void reportOnOneFieldOfTheResultScreenMarksItReportedAndUpdatesTheProduct() throws IOException {
        // A bare activity with no intent serves as the screen the result screen is started from.
        AppCompatActivity main = open(AppCompatActivity.class, null);
        ScanResponseActivity result = verifiedProductResult(main);
        // Row 1 is the second product field. Clicking its cross opens a field report form.
        View productName = fieldRow(result, 1);
        productName.findViewById(R.id.cross).performClick();

        submitCorrectedValue(startNext(result, ReportActivity.class));

        // getCreatedFromResId shows which drawable resource the swipe icon was loaded from.
        assertEquals(R.drawable.cross_swiped, shadowOf(((ImageView) productName.findViewById(R.id.imageViewSwipe)).getDrawable()).getCreatedFromResId());
        assertEquals("SUSPICIOUS", result.getProductVerification().getStatus());
        ProductVerification stored = RealmHelper.queryAllProduct(BaseApplication.getInstance().getRealmInstance()).first().getProductScanned();
        // Field index 1 matches the row reported above, and the scan's stored status changes to
        // SUSPICIOUS.
        assertEquals(ProductFieldStatus.REPORTED.getValue(), stored.getProductFields().get(1).getStatus());
        assertEquals("SUSPICIOUS", stored.getStatus());

        // the stored scan opens its result screen again from the history
        historyRow(main, RealmHelper.queryAllProduct(BaseApplication.getInstance().getRealmInstance()).first()).performClick();
        assertEquals("SUSPICIOUS", startNext(main, ScanResponseActivity.class).getProductVerification().getStatus());
    }

    @Test
    public void aFieldReportSentFromATurnedFormAfterItsRowShowsAnotherFieldMarksTheReportedField() throws IOException {
        ScanResponseActivity result = verifiedProductResult(open(AppCompatActivity.class, null));
        View row = fieldRow(result, 1);
        row.findViewById(R.id.cross).performClick();
        startNext(result, ReportActivity.class);

        // the row scrolls away and shows the first field; the form is made again, as when the phone turns
        RecyclerView fields = find(result.getWindow().getDecorView(), RecyclerView.class);
        // Rebinding the row's holder to position 0 makes the row show the first field. The report
        // must still mark field 1, not whatever the row shows now.
        fields.getAdapter().bindViewHolder(fields.getChildViewHolder(row), 0);
        // The last opened controller is the report form. recreate destroys and rebuilds it, as a
        // rotation does, before the corrected value is submitted.
        submitCorrectedValue((Activity) opened.get(opened.size() - 1).recreate().get());

        ProductVerification stored = RealmHelper.queryAllProduct(BaseApplication.getInstance().getRealmInstance()).first().getProductScanned();
        assertEquals(ProductFieldStatus.REPORTED.getValue(), stored.getProductFields().get(1).getStatus());
        // Field 0 stays ACTIONABLE, and the row, now showing field 0, keeps the plain swipe icon.
        assertEquals(ProductFieldStatus.ACTIONABLE.getValue(), stored.getProductFields().get(0).getStatus());
        assertEquals(R.drawable.product_swipe_icon, shadowOf(((ImageView) row.findViewById(R.id.imageViewSwipe)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aBarcodeScannedGoesIntoItsField() {
        // Fetches and stores the report schema under SCHEMA_REPORT before the form opens, so the
        // form has its barcode field.
        fetchedSchema(new GetReportSchemaJob(false), Const.SCHEMA_REPORT);
        AppCompatActivity main = open(AppCompatActivity.class, null);
        ReportActivity.start(main);
        ReportActivity report = startNext(main, ReportActivity.class);
        EditText barcode = (EditText) field(report, "barcode").getFieldView();
        // The icon at the right of the barcode field starts the scanner.
        field(report, "barcode").findViewById(R.id.imageViewDrawableRight).performClick();

        ShadowActivity.IntentForResult scanRequest = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanRequest.requestCode);
        Intent scan = scanRequest.intent;
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The result intent carries the scanned text and format in the scan extras, which the form
        // reads back.
        shadowOf(report).receiveResult(scan, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, "7612345678900").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13"));
        assertEquals("7612345678900", barcode.getText().toString());
    }

    @Test
    public void offlineTheCachedSchemaOpensTheFormAndSubmittingSaysThereIsNoNetwork() {
        MainActivity main = reportTab();
        main.findViewById(R.id.reportButton).performClick();
        // Opening the form once while online stores its schema. Then a null active network makes
        // the app see no connection.
        startNext(main, ReportActivity.class).finish();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.reportButton).performClick();
        ReportActivity report = startNext(main, ReportActivity.class);

        report.findViewById(R.id.reason).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        ((EditText) field(report, "description").getFieldView()).setText("A shop sells unstamped bottles");
        ((CheckBox) field(report, "consent").getFieldView()).setChecked(true);
        shadowOf(report).clickMenuItem(R.id.nav_report_submit);
        // Offline, the submit shows only a toast and stores nothing.
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(RealmHelper.queryAllProduct(BaseApplication.getInstance().getRealmInstance()).isEmpty());
    }

    /**
     * Looks at each SectionView in the container, then at each BaseLayout inside it, and returns
     * the first whose schema bean has this name. Every child is cast, so any other view type fails
     * with ClassCastException.
     */
    private static BaseLayout field(Activity report, String name) {
        ViewGroup sections = report.findViewById(R.id.container);
        for (int i = 0; i < sections.getChildCount(); i++) {
            ViewGroup fields = ((SectionView) sections.getChildAt(i)).getSectionView();
            for (int j = 0; j < fields.getChildCount(); j++) {
                BaseLayout field = (BaseLayout) fields.getChildAt(j);
                if (field.getFieldsBean().getName().equals(name)) {
                    return field;
                }
            }
        }
        // A misspelled or absent field name fails the test here with its name.
        throw new AssertionError("No field " + name);
    }

    /**
     * Walks the tree depth first. An invisible or gone view adds nothing, together with its whole
     * subtree. Each visible TextView, including an EditText, adds its text and a newline.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * Waits for the jobs' events, which come on the main looper.
     */
    private static void waitFor(BooleanSupplier condition) {
        // 10 s of real time. The condition is checked before each pump, so a condition that is
        // already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass advances virtual time by 20 ms, then sleeps 20 ms of real time so job
            // threads can post to the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of ignoring it.
                throw new AssertionError(e);
            }
        }
    }

    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        // The lambda cannot assign to a local variable, so the intent is passed out through this
        // holder.
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            // Each poll removes the intent it returns, so the first screen started after earlier
            // reads is the one checked below.
            next.set(shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        });
        assertEquals(type.getName(), next.get().getComponent().getClassName());
        return open(type, next.get());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Every opened screen is recorded, so closeScreens reaches it even when a test fails
        // partway.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * The screens a test opened stop, as they would when left, and take no more events.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Screens are paused and stopped, not destroyed, in the order they were opened.
            controller.pause().stop();
        }
    }

    /**
     * Runs the schema job; the schema is kept under its key.
     */
    private String fetchedSchema(GetReportSchemaJob job, String key) {
        // Jobs run off the main thread, so this polls until a non-empty value is stored under the
        // key.
        BaseApplication.addJobInBackground(job);
        waitFor(() -> !SharedPreferenceStore.getValue(app, key, "").isEmpty());
        return SharedPreferenceStore.getValue(app, key, "");
    }

    /**
     * Has the server verify a code, as a scan does.
     */
    private ProductVerification verify(String code) throws IOException {
        // Posts directly to the server's verification endpoint with the API key from resources,
        // bypassing the scanner screen.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.LOCAL_HOST_URL) + "/verification").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("x-api-key", app.getString(R.string.api_key));
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // manualEntry is sent as the JSON string "false", not as a boolean.
            out.write(("{\"code\":\"" + code + "\",\"manualEntry\":\"false\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // Parses the whole response body and returns only its verification result.
            return ProductVerificationObject.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getProductVerificationResult();
        }
    }

    /**
     * The result screen of a product that the server verified, opened from the given screen.
     */
    private ScanResponseActivity verifiedProductResult(Activity from) throws IOException {
        ProductVerification product = verify("HTTPS://PV.EXAMPLE/PR10000001");
        // The result screen is given the verified product, a timestamp of now and the product's
        // HRC.
        ScanResponseActivity.start(from, product, false, System.currentTimeMillis(), product.getHrc());
        return startNext(from, ScanResponseActivity.class);
    }

    /**
     * Submits a field report form with a corrected value, and waits for the answer.
     */
    private static void submitCorrectedValue(Activity report) {
        ((EditText) field(report, "correctValue").getFieldView()).setText("Eau de parfum 50 ml");
        shadowOf(report).clickMenuItem(R.id.nav_report_submit);
        waitFor(() -> report.findViewById(R.id.referenceNumber) != null);
        // After the reference number appears, one more idle lets the remaining posted updates,
        // such as the row icon and status, run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app started from its launcher, on the main screen's report tab.
     */
    private MainActivity reportTab() {
        // With these values stored, the launch skips both the terms screen and the promotion.
        SharedPreferenceStore.storeValue(app, TermsAndConditionActivity.HAS_TERM_SHOWN, true);
        SharedPreferenceStore.storeValue(app, "promotion_id", "promo-1");
        Activity splash = open(SplashScreenActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity main = startNext(splash, MainActivity.class);
        BottomNavigationView tabs = main.findViewById(R.id.navigation);
        // Tab index 1 is expected to be the report tab; the assertion below confirms
        // ReportFragment is shown.
        tabs.setSelectedItemId(tabs.getMenu().getItem(1).getItemId());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReportFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
        return main;
    }

    /**
     * The result screen's row of a product field.
     */
    private static View fieldRow(ScanResponseActivity result, int position) {
        RecyclerView fields = find(result.getWindow().getDecorView(), RecyclerView.class);
        // The width is exact at 1080. AT_MOST 5000 lets the list take its content height, so the
        // rows get laid out and have holders.
        fields.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        fields.layout(0, 0, 1080, fields.getMeasuredHeight());
        // Returns the row that is bound to this adapter position when called.
        return fields.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The history list's row of an entry.
     */
    private static View historyRow(Activity activity, UserActivity entry) {
        // A one-entry adapter gives a row bound exactly as in the history list, without opening
        // that tab. The FrameLayout is only a parent for inflating it.
        ProductAdapter history = new ProductAdapter(new RealmList<>(entry));
        RecyclerView.ViewHolder row = history.onCreateViewHolder(new FrameLayout(activity), 0);
        history.onBindViewHolder(row, 0);
        return row.itemView.findViewById(R.id.mainLayout);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The root itself counts. The first match in depth-first order is returned, or null if
        // there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private File photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single-colour bitmap. Its size is what the compression check depends on.
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        // Always the same file name, so each call replaces the previous photo.
        File file = new File(app.getCacheDir(), "camera.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
