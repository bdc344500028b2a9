package com.lanmerix.lib;

import android.util.Log;

/**
 * Log wrapper whose output can be switched off; onCreate turns debug mode off for release.
 */
public class ecLogUtil {

    private static boolean mDebugMode = true;

    public static void SetDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public static void ecLogDebug(String tag, String msg) {
        if (mDebugMode)
            Log.d(tag, msg);
    }

    public static void ecLogInfo(String tag, String msg) {
        if (mDebugMode)
            Log.i(tag, msg);
    }

    public static void ecLogError(String tag, String msg) {
        if (mDebugMode)
            Log.e(tag, msg);
    }
}
