// Stand-in for the FIR/BugHD crash SDK (im.fir.sdk.utils.c): its log.
package im.fir.sdk.utils;

import android.util.Log;

public class c {
    private static final String TAG = "FIR";

    public static void a(String msg) {
        Log.i(TAG, msg);
    }

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void b(String msg) {
        Log.d(TAG, msg);
    }

    public static void c(String msg) {
        Log.e(TAG, msg);
    }
}
