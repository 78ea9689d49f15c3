/*
 * Declares JSON request callbacks: the parsed reply on success, a VolleyError on failure.
 */
package cn.xm.djs.helper;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyJsonCallback {
    void onSuccess(JSONObject result);

    void onFailure(VolleyError error);
}
