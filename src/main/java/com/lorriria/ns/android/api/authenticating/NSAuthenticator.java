package com.lorriria.ns.android.api.authenticating;

import com.lorriria.ns.android.api.reports.NSScanningReport;

/**
 * Implementations send the result to the listener, not as a return value.
 */
public interface NSAuthenticator<NS_AUTHENTICATION_LISTENER extends NSAuthenticatorListener> {

	/**
	 * Authenticates the fingerprint of the given scanning report. The result is delivered to the listener as an
	 * {@link com.lorriria.ns.android.api.reports.NSAuthenticationReport}.
	 * 
	 * @param scanningReport a scanning report that contains a result <b>hrc</b>
	 * @param listenerToDefine the listener receiving the authentication result
	 */
	void authenticate(NSScanningReport scanningReport, NS_AUTHENTICATION_LISTENER listenerToDefine);
	
}
