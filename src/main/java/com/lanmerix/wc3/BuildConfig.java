package com.lanmerix.wc3;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lanmerix.wc3";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.8.4";
    public static final int VERSION_CODE = 35;
}
