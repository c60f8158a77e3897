package com.cylanex.sdk;

public final class BuildConfig {
    public static final String API_VERSION_CODE = "133";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.cylanex.sdk";
    public static final String SDK_VERSION = "2.0.6";
}
