/*
 * Base dialog fragment that queues Volley requests under its own TAG and cancels them in
 * onDestroy. postJsonRequest sends a raw byte body as plain JSON and reports success or the
 * VolleyError to a VolleyJsonCallback. postRequest sends a DES-encrypted JSON body and decrypts
 * the reply. uploadImage posts one bitmap through PostUploadRequest and only logs the outcome.
 * Each takes an optional DialogHelper that is shown before queuing and dismissed in both
 * listeners, while the two post methods report failures with a toast on the hosting activity.
 */
package cn.xm.djs;

import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;

import cn.xm.djs.bean.FormImage;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.helper.VolleyJsonCallback;
import cn.xm.djs.utils.DES;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;
import cn.xm.djs.volley.PostUploadRequest;
import cn.xm.djs.volley.ResponseListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDialogFragment extends DialogFragment {

    // 每个实例一个标签对象 (Volley 按同一对象取消): onDestroy 只取消本页发出的请求
    private String TAG = new String("VolleyTag");

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only requests queued with this fragment's TAG; AppData holds the shared queue.
        AppData.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * all of the request will be added into the queue
     * so that when the activity or the app is killed ,
     * all requests are cancelled. Not make a mess.
     * @param request
     */
    protected void executeRequest(Request request) {
        AppData.getInstance().addToRequestQueue(request,TAG);
    }


    protected void postJsonRequest(String url, final byte[] body,final VolleyJsonCallback callback,
                              final DialogHelper helper){
        if (helper != null)
            helper.showDialog();
        // POST with the caller's bytes: getBody below returns them unchanged, so the string body
        // passed to the constructor is not what gets sent.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                "",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (helper != null)
                            helper.dismissDialog();
                        L.d(jsonObject.toString());
                        // Unlike postRequest, the reply is neither decrypted nor checked for ret
                        // before it reaches the callback.
                        callback.onSuccess(jsonObject);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (helper != null)
                            helper.dismissDialog();
                        T.showShort(getActivity(),"服务器连接不上，请检查你的网络连接");
                        // The toast and onFailure both run after the dialog is gone, so the
                        // callback can reset its own state.
                        callback.onFailure(volleyError);
                    }
                }){
            @Override
            public byte[] getBody() {
                return   body;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sent as plain JSON, unlike the encrypted content type used by postRequest; the
                // token header is read the same way and defaults to 000.
                headers.put("CONTENT-TYPE", "application/json");

                headers.put("token", (String) SPUtils.get(getActivity(),"token","000"));
                return headers;
            }
        };
        executeRequest(jsonObjectRequest);

    }

    /**
     * upload image
     * @param bitmap
     */
    protected void uploadImage(Bitmap bitmap, final DialogHelper helper) {
        // The endpoint is fixed here and each call sends exactly one bitmap, wrapped in a
        // FormImage.
        String url = "http://chuantu.biz/upload.php";
        List<FormImage> images = new ArrayList<>();
        images.add(new FormImage(bitmap));


        if (helper != null)
            helper.showDialog();
        // No callback is taken: the reply is only logged and an error just closes the dialog, so
        // callers learn nothing of the result.
        Request<String> request = new PostUploadRequest(url, images,
                new ResponseListener<String>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (helper != null)
                            helper.dismissDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (helper != null)
                            helper.dismissDialog();
                        L.d("upload result "+response);
                    }
                });
        executeRequest(request);
    }



    /**
     * a post request to server
     * @param url
     * @param body
     * @param callback
     */
    protected void postRequest(String url, final JSONObject body, final VolleyCallback callback,
                               final DialogHelper helper){
       showDialog(helper);
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Here the dialog closes before decryption, so it is gone even when
                        // parsing fails.
                        dismissDialog(helper);
                        JSONObject result = null;
                        try {
                            // A decryption or parse failure leaves result null, which gets the
                            // same message as a network error.
                            result = new JSONObject(DES.decrypt(response));
                        } catch (JSONException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // This class has no ret -9 token check; any parsed reply reaches
                        // onSuccess, and VolleyCallback gets no failure call.
                        if (result == null)
                            T.showLong(getActivity(),"服务器连接不上，请检查你的网络连接");
                        else
                            callback.onSuccess(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog(helper);
                        T.showLong(getActivity(),"服务器连接不上，请检查你的网络连接");
                    }
                }){

            @Override
            public byte[] getBody() {
                // Serialised and encrypted from the JSONObject's state when Volley asks for the
                // body.
                return DES.encrypt(body.toString());
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CONTENT-TYPE", "application/unzip-crypto-json");
                headers.put("token", (String) SPUtils.get(getActivity(),"token","000"));
                return headers;
            }
        };
       executeRequest(request);
    }


    protected JSONObject getjsonObject(JSONObject o, String name){
        JSONObject obj = null;
        try {
            obj = o.getJSONObject(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    protected String getJsonString(JSONObject o, String name){
        String result = null;
        try {
            result = o.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected int getJsonInt(JSONObject o) {
        return getJsonInt(o,"ret");
    }

    protected int getJsonInt(JSONObject o, String name) {
        // Missing or non-integer fields yield 0 here and null from getJsonString and
        // getjsonObject, after printing the stack trace.
        int ret = 0;
        try {
            ret = o.getInt(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void showDialog(DialogHelper helper){
        if (helper!=null)
            helper.showDialog();
    }

    private void dismissDialog(DialogHelper helper) {
        if (helper!=null)
            helper.dismissDialog();
    }
}
