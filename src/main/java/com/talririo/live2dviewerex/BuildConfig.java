package com.talririo.live2dviewerex;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talririo.live2dviewerex.floatingviewer";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "universal_x64";
    public static final int VERSION_CODE = 91;
    public static final String VERSION_NAME = "25.6.1301";
}
