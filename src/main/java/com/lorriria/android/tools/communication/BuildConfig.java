package com.lorriria.android.tools.communication;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String LIBRARY_PACKAGE_NAME = "com.lorriria.android.tools.communication";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_GIT_BRANCH = "hotfix/security-vulnerability-fixes-v3";
    public static final String SDK_GIT_COMMIT = "49c26bb";
    public static final String SDK_BUILD_DATE = "20221221104550";
    public static final String SDK_VERSION_NAME = "4.3.5";
    public static final String SDK_GIT_IS_CLEAN = "true";
    public static final String FILE_UPLOAD_ACCESS_KEY = "YOUR_FILE_UPLOAD_ACCESS_KEY";
    public static final String FILE_UPLOAD_SECRET_KEY = "YOUR_FILE_UPLOAD_SECRET_KEY";
}
