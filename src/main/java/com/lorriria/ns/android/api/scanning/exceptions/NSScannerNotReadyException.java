/*
 * Camera exception for a scanner that is not ready to scan; the capability and config exceptions
 * extend it.
 */
package com.lorriria.ns.android.api.scanning.exceptions;

public class NSScannerNotReadyException extends NSScannerCameraException {
	public NSScannerNotReadyException(String s, Throwable e) {
		super(s, e);
	}

	public NSScannerNotReadyException(String s) {
		super(s);
	}
}
