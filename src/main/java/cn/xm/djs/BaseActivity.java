/*
 * Shared base for screens that reach the server through the app-wide Volley queue held by AppData.
 * postRequest can show a progress dialog. It sends the JSON body DES-encrypted with the stored
 * token header, then decrypts and parses the reply. The reply reaches the callback only if parsing
 * worked and its ret is not -9. getRequest and sendSMS send plain requests without that handling.
 * Every request is queued under this activity's TAG so onDestroy can cancel whatever is still
 * pending.
 */
package cn.xm.djs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    protected Gson gson;
    protected Context context;
    // 每个实例一个标签对象 (Volley 按同一对象取消): onDestroy 只取消本页发出的请求
    protected final String TAG = new String("VolleyTag");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //lock screen to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Kept as a field so the anonymous request listeners can build dialogs and toasts and read
        // the token; it is set before subclass code can issue a request.
        context = this;
        gson = new Gson();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only requests queued with this instance's TAG, so listeners of a destroyed
        // activity do not run later against it.
        AppData.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * all of the requests are added into the queue with this activity's tag,
     * so that they are cancelled together when it is destroyed.
     * @param request
     */
    protected void executeRequest(Request request) {
        AppData.getInstance().addToRequestQueue(request,TAG);
    }

    /**
     * a post request to server
     * @param url
     * @param body
     * @param callback
     */
    protected void postRequest(String url, final JSONObject body, final VolleyCallback callback,
                               final DialogHelper helper){
        // Shown before queuing and dismissed in both listeners, so any completed or failed request
        // closes it; a null helper skips both steps.
        showDialog(helper);
        StringRequest request = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject result = null;
                        try {
                            // The reply is DES-decrypted before parsing; a JSONException or
                            // IllegalStateException leaves result null, which is then treated like
                            // a network failure.
                            result = new JSONObject(DES.decrypt(response));
                        } catch (JSONException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                        dismissDialog(helper);
                        // Outcomes in order: an unreadable reply shows the network alert, ret -9
                        // shows the token toast, anything else reaches onSuccess; the callback
                        // hears nothing in the first two cases.
                        if (result == null)
                            showNetworkErrorAlert();
                        else if(checkToken(result))
                            callback.onSuccess(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog(helper);
                        showNetworkErrorAlert();
                    }
                }){

            @Override
            public byte[] getBody() {
                // Volley calls this at send time, so the JSONObject is serialised and encrypted as
                // it is then.
                return DES.encrypt(body.toString());
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CONTENT-TYPE", "application/unzip-crypto-json");
                // Token comes from shared preferences under the key token, with 000 sent when none
                // is stored.
                headers.put("token", (String) SPUtils.get(context,"token","000"));
                return headers;
            }
        };
       executeRequest(request);
    }

    private boolean checkToken(JSONObject result) {
        boolean checkOK = true;
        int ret = getJsonInt(result);
        // Only -9 blocks the callback; a reply with no ret field reads as 0 through getJsonInt and
        // passes.
        if (ret == -9){
            T.showLong(context,"Token过期，请退出代酒师后重新打开");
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
        // Missing or non-integer fields yield 0 after printing the stack trace, so callers cannot
        // tell an absent value from a real 0.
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
        // With a null request body this Volley constructor issues a GET; the reply goes straight
        // to onSuccess with no dialog, decryption, token header or ret check.
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        callback.onSuccess(jsonObject);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showNetworkErrorAlert();
                    }
                });
        executeRequest(request);
    }

    /**
     * 向短信服务器发送一条http请求，以编码后的字符串作为密码，由服务器代发短信。
     * @param msg
     */
    protected void sendSMS(String msg, String phoneNumber){
        // The pwd parameter is the MD5 result of a fixed string as produced by ParseMD5; msg and
        // phoneNumber are appended to the query as given.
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

    private void showNetworkErrorAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("服务器连接不上，请检查你的网络连接!");
        // A null listener just closes the dialog when OK is pressed.
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }
}
