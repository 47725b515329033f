/*
 * Runs a callback after a delay on a Handler held in a static field, which stopFlashLightHandler
 * clears.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import android.os.Handler;

public class ScannerUtil {
  private static Handler handlerFlashLight;

  public static void delayFlashLight(int x, DelayCallback delayCallback) {
    handlerFlashLight = new Handler();
    // The delay is x times 500 ms, so x = 3 waits 1500 ms; each call creates a new handler, and
    // only the latest one is cleared by stopFlashLightHandler.
    handlerFlashLight.postDelayed(new Runnable() {
      @Override
      public void run() {
        delayCallback.afterDelay();
      }
    }, x * 500);
  }

  public static void stopFlashLightHandler() {
    if(handlerFlashLight != null) {
      handlerFlashLight.removeCallbacksAndMessages(null);
    }
  }

  public interface DelayCallback {
    void afterDelay();
  }
}
