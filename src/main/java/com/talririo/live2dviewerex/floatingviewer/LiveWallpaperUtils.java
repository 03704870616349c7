/*
 * Routes both debug and error messages to Android's error log under one shared tag.
 */
package com.talririo.live2dviewerex.floatingviewer;

import android.util.Log;

public class LiveWallpaperUtils {
    static String Tag="EX.Lib";

    public static void logD(String msg){
        logE(msg);
    }

    public static void logE(String msg){
        Log.e(Tag,msg);
    }
}
