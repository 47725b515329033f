package com.lorriria.gss.sicpaconnectproduct;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorriria.backend.LocalBackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

/**
 * Starts the app as a phone would (README): the stand-in server, then the manifest's launcher activity under
 * Robolectric. Runs the main looper and the background jobs until the app settles (15 s without a new screen), follows each screen
 * the app opens, prints its name and the texts it shows, and, in Robolectric's native graphics mode, writes a PNG of
 * it under target/screens/. Not a test (surefire runs *Test classes); the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server takes the port of the app's configured local URL so the app's calls reach it.
        LocalBackendServer.start(URI.create(app.getString(R.string.LOCAL_HOST_URL)).getPort());
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null; screen++) {
            // This only works for explicit intents; implicit ones are dropped at the end of the
            // loop.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so the wait below looks only for the screen this one opens.
            intent = null;
            // The timeout runs on wall-clock time. Each pass moves the main looper on 100 ms and
            // then sleeps 20 ms so background threads can run.
            for (long end = System.currentTimeMillis() + 15_000; intent == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
                Thread.sleep(20);
            }
            System.out.println("== " + screen + " " + type.getSimpleName());
            View root = activity.getWindow().getDecorView();
            // The latest dialog may belong to an earlier screen, so it is printed only while it is
            // still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            printTexts(root);
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            // Only native graphics mode renders real pixels.
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(new File(screens, screen + "-" + type.getSimpleName() + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            // An intent without a component leaves the app and ends the run.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("   (leaves the app: " + intent + ")");
                intent = null;
            }
        }
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
