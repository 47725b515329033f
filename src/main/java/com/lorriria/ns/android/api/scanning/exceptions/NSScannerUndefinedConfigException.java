/*
 * Reports a missing project config; reason r yields "Could not get project config (r)", and a null
 * reason shows as "(null)".
 */
package com.lorriria.ns.android.api.scanning.exceptions;

public class NSScannerUndefinedConfigException extends NSScannerNotReadyException {

	private static final String DESCRIPTION = "Could not get project config ";

	private static String makeMessage(String reason) {
		return DESCRIPTION + "(" + reason + ")";
	}

	public NSScannerUndefinedConfigException(String reason) {
		super(makeMessage(reason));
	}
}
