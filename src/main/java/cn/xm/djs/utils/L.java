/*
 * Writes debug logs under one tag, suppressed when the public isDebug flag is false.
 */
package cn.xm.djs.utils;

import android.util.Log;

/**
 * Log 统一管理
 */
public class L {

    public static boolean isDebug = true;
    private static final String TAG = "djs";

    public static void d(String msg) {
        if (isDebug)
            Log.d(TAG, String.valueOf(msg));
    }
}
