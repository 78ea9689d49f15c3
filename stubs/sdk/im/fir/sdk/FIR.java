// Stand-in for the FIR/BugHD crash SDK (im.fir.sdk.FIR): installs the crash handler.
package im.fir.sdk;

import android.content.Context;

import im.fir.sdk.crash.CrashHandler;

import java.util.HashMap;
import java.util.Map;

public class FIR {
    public static String GENERAL_KEY = "YOUR_FIR_GENERAL_KEY";
    private static final Map<String, String> customizeValue = new HashMap<String, String>();

    public static void init(Context context) {
        new CrashHandler(context);
    }

    public static Map<String, String> getCustomizeValue() {
        return customizeValue;
    }
}
