package com.lanmerix.lib;

import android.content.Context;

/**
 * Keeps the context for the engine's later bitmap calls.
 */
public class ecBitmap {

    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }
}
