/*
 * Process-wide singleton that shows debug toasts only while activated. Each toast is posted to the
 * UI thread and cancels the previous one first, so at most one is on screen.
 * toastOperationsMonitor guards currentToast across threads.
 */
package com.lorriria.ns.android.internal.debug;

import android.content.Context;
import android.widget.Toast;

import com.lorriria.gssd.ssavp.image.thread.UIThreadUtils;

public enum DebugNotifications {
	INSTANCE;

	private boolean activated = false;

	private final Object toastOperationsMonitor = new Object();
	private Toast currentToast = null;

	private DebugNotifications() {
	}

	public void cancelToast() {
		synchronized (toastOperationsMonitor) {
			if (currentToast != null) {
				currentToast.cancel();
				currentToast = null;
			}
		}
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public void showLongToast(final Context context, final String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	public void showShortToast(final Context context, final String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public void showToast(final Context context, final String message, final int duration) {
		if (activated) {
			UIThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The monitor is reentrant, so cancelToast reacquires it inside this block,
					// and cancelling and replacing the toast happen as one step with no other
					// toast slipping in between.
					synchronized (toastOperationsMonitor) {
						cancelToast();
						currentToast = Toast.makeText(context, message, duration);
						currentToast.show();
					}
				}
			});
		}
	}
}
