/*
 * Runs a full-screen barcode scanner built on the journeyapps CaptureManager, which decodes one
 * barcode from a fixed list of formats and passes it to ScannerAndManualComponentController before
 * finishing. Camera permission is requested on create and checked on every resume; without it a
 * dialog offers app settings or skipping. While scanning, a timeout from resources pauses the
 * camera and opens a manual entry dialog whose Rescan button resumes scanning. A scan result,
 * manual Proceed, the Skip menu item and Skip in the permission dialog all set the barcode, call
 * checkingColourShift and finish, with an empty string when skipped.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.databinding.ActivityBarcodeScanBinding;

import java.util.Arrays;
import java.util.List;

public class BarcodeScanActivity extends AppCompatActivity implements BarcodeCallback {
    /**
     * Created during field initialisation, so it posts the timeout to the looper of the thread
     * that builds the activity.
     */
    Handler handler = new Handler();
    /**
     * Static, so it is shared by every instance; it is set in onStart, cleared in onStop, and
     * keeps the manual dialog from showing once the activity is stopped.
     */
    static boolean isScreenActive;
    /**
     * True from the timeout firing until Rescan; while it is set, startingTimeout pauses the
     * camera instead of arming a new timeout.
     */
    private boolean isShowingDialog=false;
    private Runnable runnable;
    private ActivityBarcodeScanBinding binding;
    private CaptureManager capture;
    private final int MY_PERMISSIONS_REQUEST_USE_CAMERA = 1001;
    private AlertDialog permissionDenyDialog;
    /**
     * Set by the deny dialog's show listener and cleared wherever that dialog is dismissed;
     * showAlert checks it so dialogs do not stack.
     */
    private boolean denyDialogShowing=false;
    private ScannerAndManualComponentController controller;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBarcodeScanBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Created before scanning starts so every exit path can use its verificationRequest.
        controller = new ScannerAndManualComponentController(this);

        // If onResume checks before the user answers, it shows the deny dialog, which the grant
        // branch of onRequestPermissionsResult then dismisses.
        checkingCameraPermission();

        initiateBarcodeScanner(savedInstanceState);

    }



    @Override
    public void onStart() {
        super.onStart();
        isScreenActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isScreenActive = false;
    }

    private void initiateBarcodeScanner(Bundle savedInstanceState) {
        capture = new CaptureManager(this, binding.zxingBarcodeScanner);
        capture.initializeFromIntent(getIntent(), savedInstanceState);

        // Limits decoding to these formats and passes null hints and character set.
        binding.zxingBarcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Arrays.asList(
                BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E,
                BarcodeFormat.EAN_8,
                BarcodeFormat.EAN_13,
                BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128,
                BarcodeFormat.ITF,
                BarcodeFormat.RSS_14, // reduced Barcode
                BarcodeFormat.RSS_EXPANDED // reduced Barcode
        ), null, null, 0));

        binding.zxingBarcodeScanner.setStatusText("");

        // decodeSingle delivers at most one result to barcodeResult, which finishes the activity.
        binding.zxingBarcodeScanner.decodeSingle(this);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.barcode_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        // Skip sends an empty barcode, and disabling the item stops a second tap before finish
        // from sending it twice.
        if (id == R.id.nav_skip) {
            passingBarcodeAndFinishing("");
            item.setEnabled(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startingTimeout() {
        // Removing the old callback first keeps at most one timeout pending across repeated
        // resumes.
        handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            public void run() {
                capture.onPause();
                isShowingDialog=true;
                showManualEntryDialog(BarcodeScanActivity.this);
            }
        };
        int scannerTimeout = getResources().getInteger(R.integer.barcode_scan_timeout);
        // The resource value is in seconds: 15 posts the dialog after 15000 ms, and 0 or less
        // never arms it.
        if(scannerTimeout>0&&!isShowingDialog){
            handler.postDelayed(runnable,scannerTimeout*1000);
        }else if(isShowingDialog){
            capture.onPause();
        }
    }

    private void showManualEntryDialog(Context context) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View view = layoutInflaterAndroid.inflate(R.layout.barcode_manual_entry_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        TextView dialogTitle = view.findViewById(R.id.dialogTitle);
        dialogTitle.setText(getString(R.string.manual_entry_dialog_title));

        EditText editTextBarcodeEditText = view.findViewById(R.id.editTextBarcode); // barcode input/output display Edit Text
        TextInputLayout barcodeTextInputLayout = view.findViewById(R.id.BarcodeTextInputLayout); // barcode input/output display Text Input Layout

        // Not cancelable, so only Proceed or Rescan close the dialog.
        builder.setCancelable(false)
                .setPositiveButton(R.string.proceed, null) // Proceed button which might allow Empty String
                .setNegativeButton(getString(R.string.rescan),
                        (dialogBox, which) -> {
                            isShowingDialog=false;
                            // Calling onResume directly resumes the camera and, with
                            // isShowingDialog now false, arms a fresh timeout.
                            onResume();
                        });

        final AlertDialog alertDialogAndroid = builder.create();
        // Setting the button's listener after show replaces the dialog's default click handling,
        // so the dialog closes only through the dismiss call inside it.
        alertDialogAndroid.setOnShowListener(
                dialogInterface -> alertDialogAndroid
                        .getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(
                                view1 -> {
                                    String barcode = editTextBarcodeEditText.getText().toString();
                                        barcodeTextInputLayout.setError("");
                                        alertDialogAndroid.dismiss();
                                        passingBarcodeAndFinishing(barcode);
                                        // A deny dialog still open behind this one is closed too.
                                        if (denyDialogShowing) {
                                            permissionDenyDialog.dismiss();
                                            denyDialogShowing = false;
                                        }
                                }));

        // When stopped, the dialog is built but not shown, and the camera stays paused until the
        // next resume.
        if(isScreenActive) alertDialogAndroid.show();
    }

    private void passingBarcodeAndFinishing(String barcode) {
        controller.verificationRequest.setBarcode(barcode);
        controller.checkingColourShift();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on every resume means that returning from settings with the permission granted
        // starts scanning.
        if (checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            capture.onResume();
            startingTimeout();
        }else{
            showAlert();
        }
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // The decoded text of the result becomes the barcode.
        controller.verificationRequest.setBarcode(result.getResult().toString());
        controller.checkingColourShift();
        finish();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }

    public void checkingCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_USE_CAMERA);
        }
    }

    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Opens this app's details page in settings; onResume then re-checks the permission on
        // return.
        builder.setPositiveButton(R.string.setting,
                (dialog, wich) -> {
                    Intent i = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(i);
                    permissionDenyDialog.dismiss();
                    denyDialogShowing=false;
                });
        builder.setNegativeButton(R.string.skip, (dialog, wich) -> passingBarcodeAndFinishing(""));
        builder.setMessage("Unable to open the camera, skip the barcode scan or go to settings and give permission.");
        permissionDenyDialog = builder.create();
        // Touches outside the dialog do not close it.
        permissionDenyDialog.setCanceledOnTouchOutside(false);
        permissionDenyDialog.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialogInterface) {
                denyDialogShowing=true;
            }
        });
        // Guards against a second deny dialog when this runs again from a resume or a denied
        // request.
        if (!denyDialogShowing) {
            permissionDenyDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending timeout so it cannot open the dialog while paused; the next resume
        // arms a new one.
        handler.removeCallbacks(runnable);
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A timeout still pending would otherwise run on a destroyed activity.
        handler.removeCallbacks(runnable);
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_USE_CAMERA) {
            // An empty result array, as from an interrupted request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                capture.onResume();
                startingTimeout();
                if(denyDialogShowing){
                    permissionDenyDialog.dismiss();
                    denyDialogShowing=false;
                }
            } else {
                showAlert();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scanner view consumes never reach the default handling.
        return binding.zxingBarcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
