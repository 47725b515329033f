/*
 * Serializable supplier of a username and password.
 */
package com.lorriria.ns.android.online.api;

import java.io.Serializable;

public interface ServerCredentialsProvider extends Serializable {
	
	public String getUsername();
	
	public String getPassword();
}
