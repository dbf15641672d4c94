package com.callator.fybook;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.callator.fybook";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 21;
    public static final String VERSION_NAME = "1.0";
}
