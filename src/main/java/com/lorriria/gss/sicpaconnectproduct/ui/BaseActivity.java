package com.lorriria.gss.sicpaconnectproduct.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.gun0912.tedpermission.TedPermission;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.SelectorField;
import com.lorriria.gss.sicpaconnectproduct.model.VersionCheckingResponse;
import com.lorriria.gss.sicpaconnectproduct.ui.scan.scanStrategy.ScannerInitializeListener;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceSDK;
import com.lorriria.ns.android.api.scanning.NsPrerequisitesProvider;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerNotReadyException;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * The screens that take the jobs' events (registered from creation until stopped, and again when started), the
 * scanning SDK's prerequisites, the camera permission and the version-check dialog.
 */
public class BaseActivity extends InitialScanAndLocationActivity {

    static final int CAMERA_REQUEST = 12;

    private ScannerInitializeListener cameraListener;

    /**
     * Registered from onCreate on, before the screen queues its jobs: a sticky event keeps only the last of its type,
     * so two failed jobs posting before onStart would lose one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Makes the scanning SDK ready for the selected product type's project, then calls onPrerequisites.
     */
    public void setUpPrerequisites() {
        SelectorField selected = SelectorField.fromJson(SharedPreferenceSDK.getProductTypeSelected(this));
        ServerAccessNetwork network = new ServerAccessNetwork(getString(R.string.LOCAL_HOST_URL), getString(R.string.api_key));
        BaseApplication.getInstance().getNsPrerequisitesProvider().ensurePrerequisites(new NsPrerequisitesProvider.EnsuringPrerequisitesCallback() {
            @Override
            public void onFailedEnsuringPrerequisites(NSScannerNotReadyException e) {
                runOnUiThread(() -> onPrerequisites(false));
            }

            @Override
            public void onNsPrerequisitesReady() {
                runOnUiThread(() -> onPrerequisites(true));
            }

            @Override
            public void onNsPrerequisitesReadyExceptPermissions() {
                runOnUiThread(() -> onPrerequisites(true));
            }
        }, selected.getProjectConfig().getName(), network.serverAccess, this);
    }

    /**
     * The SDK's prerequisites are settled: ready (also when only permissions are missing) or failed.
     */
    protected void onPrerequisites(boolean ready) {
    }

    /**
     * Asks for the camera if needed; granted goes on to the SDK's prerequisites, refused fails the listener.
     */
    public void checkingCameraPermission(ScannerInitializeListener listener) {
        if (TedPermission.isGranted(this, Manifest.permission.CAMERA)) {
            listener.onSDKPrerequisite();
            return;
        }
        cameraListener = listener;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST && cameraListener != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraListener.onSDKPrerequisite();
            } else {
                cameraListener.onFailed(getString(R.string.denied_camera_permission));
            }
            cameraListener = null;
        }
    }

    /**
     * LATEST goes on at once. OPTIONAL offers the update or going on; MANDATORY only the update. The listener (may be
     * null) is told when the user goes on, and the promotion id the server gave.
     */
    public void onVersionCheckingDialog(VersionCheckingResponse response, Context context, VersionCheckListener listener) {
        if (response == null) {
            return;
        }
        VersionCheckEnum status = VersionCheckEnum.valueOf(response.getStatus());
        if (status == VersionCheckEnum.LATEST) {
            if (listener != null) {
                listener.onCancel(null);
                listener.promotionIdExisted(response.getPromotionId());
            }
            return;
        }
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(response.getTitle())
                .setContentText(response.getMessage())
                .setConfirmClickListener(d -> openStore(context, response.getStoreUrl()));
        if (status == VersionCheckEnum.OPTIONAL) {
            dialog.setCancelText(context.getString(R.string.cancel_btn));
            dialog.setCancelClickListener(d -> {
                if (listener != null) {
                    listener.onCancel((SweetAlertDialog) d);
                    listener.promotionIdExisted(response.getPromotionId());
                } else {
                    d.dismissWithAnimation();
                }
            });
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void openStore(Context context, String storeUrl) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
    }
}
