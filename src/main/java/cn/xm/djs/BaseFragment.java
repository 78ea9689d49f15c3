/*
 * Base fragment through which screens reach the server via AppData's Volley queue and image
 * loader. postRequest encrypts the JSON body with DES, adds the stored token header, then decrypts
 * the reply. It passes the reply on only when it parses and its ret is not -9. getRequest fetches
 * plain JSON by GET. When a request cannot be used, a warning toast is shown and onRequestFailed
 * lets the subclass reset its state, while onDestroy cancels this fragment's tagged requests and
 * hands the fragment to LeakCanary's RefWatcher.
 */
package cn.xm.djs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.DES;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.ParseMD5;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.squareup.leakcanary.RefWatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {

    protected Gson gson;
    // 每个实例一个标签对象 (Volley 按同一对象取消): onDestroy 只取消本页发出的请求
    protected final String TAG = new String("VolleyTag");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppData.getInstance().cancelPendingRequests(TAG);
        // LeakCanary's RefWatcher, looked up through AppData with the hosting activity, watches
        // the destroyed fragment and reports it if it is not garbage-collected afterwards.
        RefWatcher refWatcher = AppData.getRefWatcher(getActivity());
        refWatcher.watch(this);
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

    /**
     * load an image from the internet
     * @param url
     * @param view
     */
    protected void loadImage(String url, ImageView view) {
        // Image loading is delegated to AppData, which the circular variant below also uses.
        AppData.getInstance().loadImage(url,view);
    }

    /**
     * load a circle image from the internet
     * @param url
     * @param view
     */
    protected void loadCicleImage(String url, ImageView view) {
        AppData.getInstance().loadCircleImage(url,view);
    }

    /**
     * 向短信服务器发送一条http请求，以编码后的字符串作为密码，由服务器代发短信。
     * @param msg
     */
    protected void sendSMS(String msg, String phoneNumber){
        // The pwd parameter is the MD5 result of a fixed string from ParseMD5; msg and phoneNumber
        // are appended to the query as given.
        String psw = ParseMD5.parseStrToMd5U32("YOUR_SMS_SN_AND_PASSWORD");
        String sms = "http://sdk2.entinfo.cn:8061/mdsmssend.ashx?sn=YOUR_SMS_SN&pwd="+psw+
                "&mobile="+phoneNumber+"&content="+msg+"&ext=&stime=&rrid=&msgfmt=";

        StringRequest request = new StringRequest(sms,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        L.d("sms result "+s);
                    }
                },
                new Response.ErrorListener() {
                    // Send failures are ignored; only a successful reply is logged.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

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
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject result = null;
                        try {
                            result = new JSONObject(DES.decrypt(response));
                        } catch (JSONException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // Dismissed after parsing, so the dialog stays up while the reply is
                        // decrypted.
                        dismissDialog(helper);
                        // A null result means decryption or parsing failed; it is handled exactly
                        // like a network error, with the warning and onRequestFailed.
                        if (result == null) {
                            T.showWarn(getActivity(),"服务器连接不上，请检查你的网络连接");
                            onRequestFailed();
                        } else if(checkToken(result))
                            callback.onSuccess(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog(helper);
                         T.showWarn(getActivity(),"服务器连接不上，请检查你的网络连接");
                        // Each failure path calls the hook only after the dialog is dismissed.
                        onRequestFailed();
                    }
                }){

            @Override
            public byte[] getBody() {
                // Serialised and encrypted when Volley builds the request body.
                return DES.encrypt(body.toString());
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CONTENT-TYPE", "application/unzip-crypto-json");
                // Token read from shared preferences; 000 is sent when none is stored.
                headers.put("token", (String) SPUtils.get(getActivity(),"token","000"));
                return headers;
            }
        };
        executeRequest(request);
    }

    /**
     * 请求失败 (连不上服务器或回复无法解读) 时调用, 回调不会再来; 子类在此收起加载中的状态
     */
    protected void onRequestFailed() {
    }

    /**
     * Returns false only for ret -9, after a warning toast, and then postRequest calls neither
     * onSuccess nor onRequestFailed; a reply lacking ret reads as 0 and passes.
     */
    private boolean checkToken(JSONObject result) {
        boolean checkOK = true;
        int ret = getJsonInt(result);
        if (ret == -9){
            T.showWarn(getActivity(),"Token过期，请退出代酒师后重新打开");
            checkOK =false;
        }
        return checkOK;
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
        // Yields 0 for missing or non-integer values, so absent and 0 look the same to callers.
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

    /**
     * get请求
     * @param url
     */
    protected void getRequest(String url,final VolleyCallback callback){
        // Plain GET with no dialog, token header, decryption or ret check: the JSON reply goes
        // straight to onSuccess, and only errors call onRequestFailed.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url,
                "",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        callback.onSuccess(jsonObject);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        T.showWarn(getActivity(),"服务器连接不上，请检查你的网络连接");
                        onRequestFailed();
                    }
                });
        executeRequest(request);
    }
}
