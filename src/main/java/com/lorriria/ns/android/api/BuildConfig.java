package com.lorriria.ns.android.api;

public final class BuildConfig {

  public static final String SDK_VERSION_NAME = "4.3.5";
  public static final String SDK_GIT_COMMIT = "49c26bb";
  public static final String SDK_GIT_BRANCH = "hotfix/security-vulnerability-fixes-v3";
  public static final String SDK_GIT_IS_CLEAN = "true";
  public static final String SDK_BUILD_DATE = "20221221104550";

  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorriria.ns.android.api";
  public static final String BUILD_TYPE = "release";

}
