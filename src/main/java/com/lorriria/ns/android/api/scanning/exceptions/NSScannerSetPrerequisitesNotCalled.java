/*
 * Unchecked exception carrying only a message, so throwing it needs no throws clause.
 */
package com.lorriria.ns.android.api.scanning.exceptions;

public class NSScannerSetPrerequisitesNotCalled extends RuntimeException {
	public NSScannerSetPrerequisitesNotCalled(String s) {
		super(s);
	}
}
