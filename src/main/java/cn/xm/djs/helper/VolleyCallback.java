/*
 * Declares a single success callback that receives a parsed JSON reply.
 */
package cn.xm.djs.helper;

import org.json.JSONObject;

public interface VolleyCallback {
    void onSuccess(JSONObject result);
}
