/*
 * Drives a scan timeout. startRetryTimer counts down a resource-configured number of seconds and
 * reports the end through TimerDialogCallBack. createRetryDialog builds a non-cancelable dialog
 * whose buttons report retry, report or manual entry through the same callback, and Retry also
 * restarts the countdown. timeoutDialog stays null until createRetryDialog runs; until then
 * dismissDialog does nothing and isDialogShowing returns false.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.SelectorField;

public class TimerDialogUtil {
    private static String TAG = TimerDialogUtil.class.getSimpleName();
    private Context mContext;
    private long timer = 0;
    private boolean timerRunning = false;
    private TimerDialogCallBack mCallback;
    private CountDownTimer scannerTimer;
    public AlertDialog timeoutDialog;

    public TimerDialogUtil(Context mContext, TimerDialogCallBack timerDialogCallback) {
        this.mContext = mContext;
        this.mCallback = timerDialogCallback;
    }

    public void createRetryDialog() {
        // Reads the product type string saved through SharedPreferenceSDK; field is dereferenced
        // below, so fromJson must return an object here.
        SelectorField field = SelectorField.fromJson(SharedPreferenceSDK.getProductTypeSelected(mContext));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.timeout_title));
        builder.setMessage(mContext.getResources().getString(R.string.timeout_details_msg));
        // The manual-entry button is added only when the selected product has a manual-entry
        // setting and R.bool.scanner_timeout_manual_entry_button is true.
        if (field.getManualEntry() != null) {
            if (mContext.getResources().getBoolean(R.bool.scanner_timeout_manual_entry_button))
                builder.setPositiveButton(mContext.getResources().getString(R.string.enter_code_manually_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onTimerManualEntry();
                    }
                });
        }
        builder.setNeutralButton(R.string.retry_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mCallback.onTimerRetry();
                // Restarting works after a timeout because onFinish cleared timerRunning before
                // reporting it.
                startRetryTimer();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.report_btn, (dialogInterface, i) -> mCallback.onTimerReport());
        // Back presses and outside taps won't close the dialog, so the user must pick a button.
        builder.setCancelable(false);
        timeoutDialog = builder.create();
    }

    public void startRetryTimer() {
        if (scannerTimer == null)
            if (mContext.getResources().getBoolean(R.bool.scanner_timeout))
                scannerTimer = new CountDownTimer(mContext.getResources().getInteger(R.integer.scanner_timeout_duration) * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        timer = millisUntilFinished / 1000;
                        Log.d(TAG, "onTick: " + timer);
                    }

                    public void onFinish() {
                        // Cleared before the callback so that the callback may start the timer
                        // again.
                        timerRunning = false;
                        mCallback.onTimerFinish();
                    }
                };

        if (!timerRunning)
            if (mContext.getResources().getBoolean(R.bool.scanner_timeout)) {
                timerRunning = true;
                scannerTimer.start();
            }

    }

    /**
     * Drops the timer entirely, so the next startRetryTimer builds a new one and reads the
     * duration resource again; does nothing if no timer exists.
     */
    public void cancelTimer() {
        if (scannerTimer != null) {
            scannerTimer.cancel();
            scannerTimer = null;
            timer = 0L;
            timerRunning = false;
        }
    }


    public void dismissDialog() {
        if (timeoutDialog != null) {
            if (timeoutDialog.isShowing()) {
                timeoutDialog.dismiss();
            }
        }

    }


    public boolean isDialogShowing() {
        if (timeoutDialog != null) {
            if (timeoutDialog.isShowing()) {
                return true;
            }
        }
        return false;
    }


}
