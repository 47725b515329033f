package com.lorriria.ns.android.online;

/**
 * Automatically generated file. 
 * Defines some build properties related to the library AAR
 **/
public final class BuildConfig {
	
	public static final boolean DEBUG = false;

	public static final String LIBRARY_PACKAGE_NAME = "com.lorriria.ns.android.online";
	
	public static final String BUILD_TYPE = "release";
	
	public static final String SDK_GIT_BRANCH = "hotfix/security-vulnerability-fixes-v3";
	
    public static final String SDK_GIT_COMMIT = "49c26bb";
    
    public static final String SDK_GIT_IS_CLEAN = "true";
    
    public static final String SDK_BUILD_DATE = "20221221104550";
    
    public static final String SDK_VERSION_NAME = "4.3.5";
}
