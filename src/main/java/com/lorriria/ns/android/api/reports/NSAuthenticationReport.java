/*
 * Authentication outcome as one of four statuses, plus the score and comparison count as text.
 */
package com.lorriria.ns.android.api.reports;

public interface NSAuthenticationReport {

	AuthenticationStatus getAuthenticationStatus();
	
	String getScoreAsString();
	
	String getComparisonsDoneAsString();

	enum AuthenticationStatus {

		GENUINE,

		FAKE,

		NO_FP,

		UNKNOWN,

	}

}
