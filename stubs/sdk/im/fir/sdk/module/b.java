// Stand-in for the FIR/BugHD crash SDK (im.fir.sdk.module.b): the crash part of a report.
package im.fir.sdk.module;

import org.json.JSONException;
import org.json.JSONObject;

public class b {
    public static String a; // the exception
    public static String b; // hash of the trace and version
    public static String c; // the stack trace

    public static JSONObject a() throws JSONException {
        JSONObject crash = new JSONObject();
        crash.put("exception", a);
        crash.put("hash", b);
        crash.put("stacktrace", c);
        return crash;
    }
}
