/*
 * Callback that receives the NSAuthenticationReport of a finished authentication.
 */
package com.lorriria.ns.android.api.authenticating;

import com.lorriria.ns.android.api.reports.NSAuthenticationReport;

public interface NSAuthenticatorListener {

	void onAuthenticationResult(NSAuthenticationReport authenticationReport);
	
}
