package com.belrevan;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.Fashion.Logo.artwork";
    public static final String BUILD_TYPE = "google";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "comBelreVanMaker";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
