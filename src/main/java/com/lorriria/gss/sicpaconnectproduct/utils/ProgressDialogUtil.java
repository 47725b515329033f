/*
 * Keeps one progress dialog in a static field. getInstance creates a new one for the given context
 * and replaces any earlier one, the show methods configure and display it, updateTitleSubtitle
 * changes a dialog already present, and dismiss closes it. The five-argument show disables the
 * bottom navigation, and dismiss always enables it again.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.widgets.BottomNavigationViewHelper;

public class ProgressDialogUtil {

    private static SweetAlertDialog pDialog;

    /**
     * Must be called before either show, since both use pDialog without a null check; a dialog
     * from an earlier call is replaced but not dismissed here.
     */
    public synchronized static SweetAlertDialog getInstance(final Context context) {
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        return pDialog;
    }

    public static void show(Context context) {
        pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        pDialog.setTitleText(context.getString(R.string.loading));
        pDialog.setCancelable(true);
        pDialog.show();
    }

    public static void show(Context context, String title, String subtitle, boolean cancellable, int type) {
        // type switches the dialog's alert style; an empty subtitle leaves any earlier content
        // text in place.
        pDialog.changeAlertType(type);
        pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        pDialog.setTitleText(title);
        if(!TextUtils.isEmpty(subtitle)) pDialog.setContentText(subtitle);
        pDialog.setCancelable(cancellable);
        pDialog.show();
        BottomNavigationViewHelper.setNavigationEnabled(false);
    }
    /**
     * Does nothing when no dialog has been created; an empty title or subtitle keeps the current
     * text.
     */
    public static void updateTitleSubtitle(String title, String subtitle, boolean cancellable, int type) {
        if(pDialog != null) {
            pDialog.changeAlertType(type);
            if(!TextUtils.isEmpty(title)) pDialog.setTitleText(title);
            if(!TextUtils.isEmpty(subtitle)) pDialog.setContentText(subtitle);
            pDialog.setCancelable(cancellable);
        }
    }

    public static SweetAlertDialog getDialog() {
        if (pDialog != null) {
            return pDialog;
        }
        return null;
    }

    private static BottomNavigationView mNavigation;

    public static void dismiss() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        BottomNavigationViewHelper.setNavigationEnabled(true);
    }
}
