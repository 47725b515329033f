package com.lorriria.gss.sicpaconnectproduct.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog that is used all over the application. Just call this class and it creates
 * a new dialog you will use to show.
 */
public class DialogUtil {
    /**
     * Create dialog builder.
     *
     * @param context
     * @param title               : Dialog title. Pass null is no title needed.
     * @param message             : Message description of the dialog.
     * @param buttonConfirmText   : Text for confirm button.
     * @param buttonCancelText    : Text for cancel button. Pass null no cancel button.
     * @param buttonConfirmAction : Action to do when positive button pressed.
     * @param buttonCancelAction  : Action to do when negative button pressed.
     * @return
     */
    public static Dialog createDialog(Context context,
                                      String title,
                                      String message,
                                      String buttonConfirmText,
                                      String buttonCancelText,
                                      boolean cancelable,
                                      DialogInterface.OnClickListener buttonConfirmAction,
                                      DialogInterface.OnClickListener buttonCancelAction) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        // Set up the buttons
        builder.setPositiveButton(buttonConfirmText, buttonConfirmAction);

        // A null or empty cancel text leaves out the negative button, so buttonCancelAction is not
        // used then.
        if (!TextUtils.isEmpty(buttonCancelText))
            builder.setNegativeButton(buttonCancelText, buttonCancelAction);
        builder.setCancelable(cancelable);
        return builder.create();
    }
}
