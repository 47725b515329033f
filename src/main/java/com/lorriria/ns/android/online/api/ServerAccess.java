/*
 * Serializable bundle of server URL, credentials provider, API key and SSL configuration.
 */
package com.lorriria.ns.android.online.api;

import java.io.Serializable;

public interface ServerAccess extends Serializable {
	
	public String getServerUrl();
	
	public ServerCredentialsProvider getServerCredentialsProvider();
	
	public String getApiKey();
	
	public SSLConfig getSSLConfig();
}
