// Stand-in for the FIR/BugHD crash SDK (im.fir.sdk.utils.g): the device part of a report.
package im.fir.sdk.utils;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class g {

    public static JSONObject b(Context context) throws JSONException {
        JSONObject device = new JSONObject();
        device.put("os", "android");
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("sdk_int", Build.VERSION.SDK_INT);
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        return device;
    }
}
