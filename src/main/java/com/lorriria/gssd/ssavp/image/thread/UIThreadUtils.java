package com.lorriria.gssd.ssavp.image.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action on the main thread: at once when called there, else posted to the main looper.
 */
public final class UIThreadUtils {

	/** An action for the UI thread. */
	public interface OnUiAction extends Runnable {
	}

	private UIThreadUtils() {
	}

	public static void runOnUiThread(Runnable action) {
		// On the main thread the action runs inline and is done before this returns. From any
		// other thread it runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			new Handler(Looper.getMainLooper()).post(action);
		}
	}
}
