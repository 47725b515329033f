/*
 * Checked base exception for scanner camera failures, built from a message and optionally a cause.
 */
package com.lorriria.ns.android.api.scanning.exceptions;

public class NSScannerCameraException extends Exception {
	public NSScannerCameraException(String s, Throwable e) {
		super(s, e);
	}

	public NSScannerCameraException(String s) {
		super(s);
	}
}
