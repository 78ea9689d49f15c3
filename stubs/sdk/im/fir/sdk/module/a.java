// Stand-in for the FIR/BugHD crash SDK (im.fir.sdk.module.a): the app part of a report.
package im.fir.sdk.module;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
    public static String b; // versionCode
    public static String c; // versionName
    public static String d_2; // package name

    public static JSONObject a() throws JSONException {
        JSONObject app = new JSONObject();
        app.put("package_name", d_2);
        app.put("version_code", b);
        app.put("version_name", c);
        return app;
    }
}
