/*
 * Gathers stateless static helpers that each work only from their arguments, the default locale or
 * the given context. The one shared piece of state is a Gson instance created when the class loads
 * and handed to every caller of getGson.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.lorriria.gss.sicpaconnectproduct.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Static helpers shared by the screens: assets, sharing, delays, sizes, locale and the shared Gson.
 */
public class Util {

    /**
     * Built once and returned by getGson, so every caller uses the same default-configured
     * instance.
     */
    private static final Gson gson = new Gson();

    /**
     * Single-method callback, so delay accepts a lambda or a method reference.
     */
    public interface DelayCallback {
        void afterDelay();
    }

    /**
     * The text of an asset, or null when the asset is missing.
     */
    public static String getLoadStringFromAsset(Context context, String fileName) {
        // try-with-resources closes the asset stream on success and on failure; an error while
        // opening or while reading lands in the catch and gives null.
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the asset.
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 whatever the platform's default charset.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void shareLink(Context context) {
        // A plain-text send intent whose text is the promotional sentence, a space, then the share
        // URL, all from string resources; the chooser lets the user pick the target app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_app_link));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.check_out_your_app) + " " + context.getString(R.string.share_app_url));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_app_link)));
    }

    /**
     * Calls back on the main thread after the given number of seconds.
     */
    public static void delay(int seconds, DelayCallback delayCallback) {
        // Seconds are widened to long before multiplying, so the product cannot overflow int; e.g.
        // 3 posts the callback 3000 ms later.
        new Handler(Looper.getMainLooper()).postDelayed(delayCallback::afterDelay, seconds * 1000L);
    }

    public static boolean isRightToLeft() {
        // Reads Locale.getDefault(), not the context's configuration.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static int convertDpToPixel(int dp, Context context) {
        // applyDimension scales by the display density; e.g. 16 dp at density 2.0 gives 32.0,
        // rounded to 32.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static Gson getGson() {
        return gson;
    }

    public static String bitmapToBase64String(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; NO_WRAP then keeps the Base64 text on one line with no newline
        // characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A string resource in the given locale, whatever the app's locale.
     */
    public static String getForceLocaleString(Locale locale, int resId, Context context) {
        // A copy of the configuration is changed, so the context's own resources keep their
        // locale; only the derived configuration context resolves resId in the requested locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId);
    }

    public static void hideKeyboardwithoutPopulate(Activity activity) {
        // Falls back to the window's decor view when nothing has focus, so there is always a view
        // whose window token can be passed.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
