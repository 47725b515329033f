/*
 * Shows a colour-shift stamp animation and asks the user whether the colour changed, then reports
 * the answer and closes. onCreate only reads the intent and the realm, and the animation is built
 * in onResume. An id of 0 picks the bundled drawable, and any other id builds frames from image
 * files in the app's files directory named by the stored configuration. If a named frame cannot be
 * decoded, the configuration is deleted and the user is sent to manual entry. Yes and No both post
 * a sticky ColorShiftEvent and finish.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper;
import com.lorriria.gss.sicpaconnectproduct.databinding.ActivityColourShiftVerificationBinding;
import com.lorriria.gss.sicpaconnectproduct.event.ColorShiftEvent;
import com.lorriria.gss.sicpaconnectproduct.model.ColorshiftConfiguration;

import io.realm.Realm;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ColourShiftVerificationActivity extends AppCompatActivity   {

    private final static String TAG = ColourShiftVerificationActivity.class.getSimpleName();
    private static final String COLORSHIFT_ID = "colorshiftId";
    private static final String DEFAULT_COLORSHIFT_IMAGE = "defaultColorshiftImage";

    private ActivityColourShiftVerificationBinding binding;
    private Realm realmInstance;
    private int colorshiftId;
    private String defaultColorshiftImage;
    /**
     * Set when a named frame file fails to decode; doCustomColorshiftAnimation reads it right
     * after building frames to choose the error path.
     */
    private boolean errorFetchingLocalImages = false;
    /**
     * Holds whichever animation is showing: a freshly built one for a custom id, or the one
     * inflated from resources for the default.
     */
    AnimationDrawable colorshiftAnimation = null;

    public static void start(Context context, int colorshiftId, String defaultColorshiftImage) {
        Intent intent = new Intent(context, ColourShiftVerificationActivity.class);
        intent.putExtra(COLORSHIFT_ID, colorshiftId);
        intent.putExtra(DEFAULT_COLORSHIFT_IMAGE, defaultColorshiftImage);
        context.startActivity(intent);
    }

    /**
     * Back is swallowed, so the screen can only be left through Yes, No or the error fallback.
     */
    @Override
    public void onBackPressed()  {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityColourShiftVerificationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        realmInstance = BaseApplication.getInstance().getRealmInstance();
        // A missing id extra reads as 0, which selects the default animation.
        colorshiftId = getIntent().getIntExtra(COLORSHIFT_ID, 0);
        defaultColorshiftImage = getIntent().getStringExtra(DEFAULT_COLORSHIFT_IMAGE);

    }

    /**
     * Runs on every onResume, so returning to the screen rebuilds or restarts the animation.
     */
    private void setColorshiftAnimation() {
        if (colorshiftId == 0) {
            doDefaultColorshiftAnimation();
        } else {
            doCustomColorshiftAnimation();
        }
    }

    private void doCustomColorshiftAnimation() {
        colorshiftAnimation = new AnimationDrawable();
        setColorShiftAnimation(
                RealmHelper.queryColorshiftConfigurationById(realmInstance, colorshiftId));
        if (errorFetchingLocalImages) {
            handleColorshiftError();
        } else {
            handleColorshiftSuccess();
        }
    }

    /**
     * Adds one 80 ms frame per image with a non-null file name, in list order, and skips entries
     * whose name is null. The first file that fails to decode sets the error flag and stops the
     * loop. Any exception, such as one from a null configuration, is only logged and leaves the
     * flag unchanged, so the caller shows whatever frames were added.
     */
    private void setColorShiftAnimation(final ColorshiftConfiguration colorshiftConfiguration) {
        try {
            for (int i = 0; i < colorshiftConfiguration.getColorshiftImages().size(); i++) {
                String imageFilename = colorshiftConfiguration.getColorshiftImages().get(i).getFileName();
                if (imageFilename != null) {
                    Drawable frame = Drawable.createFromPath(
                            new File(getFilesDir(), imageFilename).getAbsolutePath());
                    if (frame != null) {
                        colorshiftAnimation.addFrame(frame, 80);
                    } else {
                        errorFetchingLocalImages = true;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Unable to load color shift images");
        }
    }

    private void handleColorshiftSuccess() {
        binding.stampImage.setImageDrawable(colorshiftAnimation);
        // setOneShot(false) makes the frames loop instead of stopping on the last one.
        colorshiftAnimation.setOneShot(false);
        colorshiftAnimation.start();
    }

    private void handleColorshiftError() {
        // Deletes the configuration with unreadable images, then falls back to manual entry with
        // location checking off; this activity is then finished.
        RealmHelper.removeColorshiftConfigurationById(realmInstance, colorshiftId);
        Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
        ManualEntryActivity.start(this, false);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setColorshiftAnimation();
    }
    private void doDefaultColorshiftAnimation() {
        // Resolves the drawable by the name passed to start; it is animated only if it inflates to
        // an AnimationDrawable, otherwise it shows as a still image.
        binding.stampImage.setImageResource(
                getResources().getIdentifier(defaultColorshiftImage, "drawable", getPackageName()));
        if (binding.stampImage.getDrawable() instanceof AnimationDrawable) {
            colorshiftAnimation = (AnimationDrawable) binding.stampImage.getDrawable();
            colorshiftAnimation.start();
        }
    }

    public void clickingYes(View view) {
        OnColorShiftAction(true);
    }

    public void clickingNo(View view) {
        OnColorShiftAction(false);
    }

    /**
     * Posted sticky so a subscriber that registers later, such as ManualEntryActivity's
     * ColorShiftEvent handler, still receives it; that handler removes it after use.
     */
    public void OnColorShiftAction(boolean colorShift) {
        EventBus.getDefault().postSticky(new ColorShiftEvent(colorShift));
        finish();
    }
}
