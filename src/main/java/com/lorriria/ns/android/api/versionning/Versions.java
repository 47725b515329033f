/*
 * Returns fixed literal strings for the SDK version and build stamp.
 */
package com.lorriria.ns.android.api.versionning;

public class Versions {

	public static String getSdkVersion() {
		return "4.3.5";
	}

	public static String getSdkBuildDate() {
		return "20221221104550";
	}
}
