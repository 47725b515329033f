/*
 * Reports that device capabilities could not be obtained, optionally keeping the online service
 * error behind the failure.
 */
package com.lorriria.ns.android.api.scanning.exceptions;

import com.lorriria.android.tools.communication.OnlineServiceError;

public class NSScannerUndefinedCapabilitiesException extends NSScannerNotReadyException {

	private static final String DESCRIPTION = "Could not get information about device capabilities";

	/**
	 * Static because it runs inside the super call; a null error gives the bare description,
	 * otherwise " : " plus kind and status is appended, so kind K with status 500 ends in " :
	 * K(500)".
	 */
	private static String makeMessage(OnlineServiceError onlineServiceError) {
		String detailedMessage = "";
		if (onlineServiceError != null) {
			detailedMessage = " : " + onlineServiceError.getKind() + "(" + onlineServiceError.getStatusCode() + ")";
		}
		return DESCRIPTION + detailedMessage;
	}

	private final OnlineServiceError onlineServiceError;


	public NSScannerUndefinedCapabilitiesException() {
		this(null);
	}

	public OnlineServiceError getOnlineServiceError() {
		return onlineServiceError;
	}

	public NSScannerUndefinedCapabilitiesException(OnlineServiceError onlineServiceError) {
		super(makeMessage(onlineServiceError));
		this.onlineServiceError = onlineServiceError;
	}
}
