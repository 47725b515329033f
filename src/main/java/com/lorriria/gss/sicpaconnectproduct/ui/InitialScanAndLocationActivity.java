package com.lorriria.gss.sicpaconnectproduct.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.gun0912.tedpermission.TedPermission;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.Promotion;
import com.lorriria.gss.sicpaconnectproduct.ui.information.TermsAndConditionActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.onboarding.OnBoardingActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.Const;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;

/**
 * The first screens' flow (splash, terms of use, promotion slider, main screen) and the user's location.
 */
public class InitialScanAndLocationActivity extends AppCompatActivity {

    static final int LOCATION_REQUEST = 11;
    /**
     * The location sent when none is known.
     */
    static final String NO_LOCATION = "200.0;200.0";

    private Runnable locationCallback;
    private boolean tellDenied;

    /**
     * Opens the next screen of the first launch: the terms until they were accepted (as term_first_screen_config
     * says), then the promotion while there is one to show, then the main screen.
     */
    public void goToAnotherScreenFlow(boolean onBoardingDone, boolean termsDone) {
        if (!termsDone && getResources().getInteger(R.integer.term_first_screen_config) != getResources().getInteger(R.integer.TERMS_USE_OFF)
                && !SharedPreferenceStore.getValue(this, TermsAndConditionActivity.HAS_TERM_SHOWN, false)) {
            TermsAndConditionActivity.start(this, getString(R.string.term_of_use_file), getString(R.string.terms_and_conditions), TermsAndConditionActivity.FROM_FIRST_SCREEN);
            return;
        }
        Promotion promotion = Promotion.fromJson(SharedPreferenceStore.getValue(this, Const.PROMOTION, ""));
        if (!onBoardingDone && getResources().getBoolean(R.bool.on_boarding_enable) && promotion != null
                && promotion.isPromotionAvailable() && promotion.getImages() != null && !promotion.getImages().isEmpty()
                && !(promotion.isShowOnce() && SharedPreferenceStore.getValue(this, Const.PROMOTION_ID, "").equals(promotion.getPromotionId()))) {
            if (promotion.isShowOnce()) {
                SharedPreferenceStore.storeValue(this, Const.PROMOTION_ID, promotion.getPromotionId());
            }
            OnBoardingActivity.start(this);
            return;
        }
        MainActivity.start(this);
    }

    /**
     * Asks for the location permission if needed, then runs the callback (may be null) once it is granted;
     * tellDenied shows a message when it is refused.
     */
    public void checkLocationPermission(Runnable callback, boolean tellDenied) {
        if (TedPermission.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        this.locationCallback = callback;
        this.tellDenied = tellDenied;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (locationCallback != null) {
                    locationCallback.run();
                }
            } else if (tellDenied) {
                Toast.makeText(this, R.string.denied_location_permission, Toast.LENGTH_LONG).show();
            }
            locationCallback = null;
        }
    }

    /**
     * The last known location as "latitude;longitude", or "200.0;200.0" when none is known.
     */
    @SuppressLint("MissingPermission")
    public String getLocation() {
        Location best = null;
        if (TedPermission.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        return best == null ? NO_LOCATION : best.getLatitude() + ";" + best.getLongitude();
    }
}
