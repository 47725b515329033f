/*
 * Callback for timeout events and dialog button choices from TimerDialogUtil.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

public interface TimerDialogCallBack {

    void onTimerFinish();
    void onTimerReport();
    void onTimerRetry();
    void onTimerManualEntry();

}
