/*
 * Passes each call unchanged to the android.util.Log method of the same level, with the same tag,
 * message and optional throwable. No filtering or formatting is added, so output follows the
 * platform logger alone.
 */
package com.lorriria.ssavp.logger;

import android.util.Log;

/**
 * The scanner's log calls, handed on to android.util.Log under the caller's tag.
 */
public final class Logger {

	/**
	 * Only static methods are offered, so no instance is ever made.
	 */
	private Logger() {
	}

	public static void v(String tag, String message) {
		Log.v(tag, message);
	}

	public static void v(String tag, String message, Throwable throwable) {
		Log.v(tag, message, throwable);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}

	public static void w(String tag, String message, Throwable throwable) {
		Log.w(tag, message, throwable);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
