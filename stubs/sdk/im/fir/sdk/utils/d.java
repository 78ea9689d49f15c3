// Stand-in for the FIR/BugHD crash SDK (im.fir.sdk.utils.d): a map as JSON.
package im.fir.sdk.utils;

import java.util.Map;

import org.json.JSONObject;

public class d {

    public static JSONObject a(Map map) {
        return new JSONObject(map);
    }
}
