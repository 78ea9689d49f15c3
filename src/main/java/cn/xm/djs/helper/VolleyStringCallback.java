/*
 * Declares string request callbacks: the raw body on success, a VolleyError on failure.
 */
package cn.xm.djs.helper;

import com.android.volley.VolleyError;

public interface VolleyStringCallback {

    void onSuccess(String result);

    void onFailure(VolleyError error);
}
