/*
 * Issues API calls that need no screen: fetching the token and loading the age, height and weight
 * lists into the SystemConfig singleton. Both go through postRequest. It encrypts the JSON body,
 * sends the stored token as a header and decrypts the reply. A per-call Parser runs only when ret
 * is 0, and the BooleanCallback then reports whether that all succeeded.
 */
package cn.xm.djs.utils;

import android.content.Context;

import cn.xm.djs.AppData;
import cn.xm.djs.bean.SystemItem;
import cn.xm.djs.helper.BooleanCallback;
import cn.xm.djs.helper.SystemConfig;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 不依赖界面的网络请求: token, 系统配置
 */
public class HttpUtils_2 {

    private static final String HOST = "http://api.example";
    // 不用界面的 "VolleyTag", 以免界面销毁时被一并取消
    private static final String TAG = "HttpUtils";

    /**
     * 获取 token 并保存
     */
    public static void getToken(final Context context, final BooleanCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("client_type", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postRequest(context, HOST + "/drink/authorize/token", body, callback, new Parser() {
            @Override
            public void parse(JSONObject result) throws Exception {
                // The token is saved before the callback fires, so a callback receiving true can
                // already read it. getHeaders reads this same key for every later request.
                SPUtils.put(context, "token", result.getString("token"));
            }
        });
    }

    /**
     * 获取系统配置 (年龄, 身高, 体重列表); 失败时列表为空
     */
    public static void getSystemConfig(Context context, final BooleanCallback callback) {
        final SystemConfig config = SystemConfig.getInstance();
        // Empty lists are installed on first use, so the lists are non-null while the request is
        // pending or after it fails. A successful parse replaces them.
        if (config.getAgeItems() == null) {
            config.setAgeItems(new ArrayList<SystemItem>());
            config.setHeightItems(new ArrayList<SystemItem>());
            config.setWeightItems(new ArrayList<SystemItem>());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("clien_type", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postRequest(context, HOST + "/drink/system/config", body, callback, new Parser() {
            @Override
            public void parse(JSONObject result) throws Exception {
                Gson gson = new Gson();
                Type type = new TypeToken<List<SystemItem>>() {
                }.getType();
                // getString yields each array as JSON text for Gson. If any key is missing, it
                // throws before the setters run, nothing is stored, and the callback gets false.
                List<SystemItem> age = gson.fromJson(result.getString("age"), type);
                List<SystemItem> height = gson.fromJson(result.getString("height"), type);
                List<SystemItem> weight = gson.fromJson(result.getString("weight"), type);
                config.setAgeItems(age);
                config.setHeightItems(height);
                config.setWeightItems(weight);
                // hasData is set only after all three lists are replaced, so it marks a complete
                // load.
                config.setHasData(true);
            }
        });
    }

    /**
     * n 位随机数字
     */
    public static String RandomCode(int n) {
        // Each digit is drawn independently from 0–9, so leading zeros occur, e.g. n = 4 may give
        // "0371". An n of 0 or less gives an empty string.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Success step for one request. Any exception it throws makes postRequest report false.
     */
    private interface Parser {
        void parse(JSONObject result) throws Exception;
    }

    /**
     * 加密 post, ret 为 0 且解析成功时回调 true, 否则 false
     */
    private static void postRequest(final Context context, String url, final JSONObject body,
                                    final BooleanCallback callback, final Parser parser) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // ok becomes true only if decryption, JSON parsing, a ret of 0 and the
                        // parser all succeed. Otherwise the callback gets false, and it runs
                        // exactly once per response.
                        boolean ok = false;
                        try {
                            JSONObject result = new JSONObject(DES.decrypt(response));
                            if (result.getInt("ret") == 0) {
                                parser.parse(result);
                                ok = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onResult(ok);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures also report false, so callers handle one
                        // outcome either way.
                        callback.onResult(false);
                    }
                }) {

            @Override
            public byte[] getBody() {
                // Replaces Volley's form-parameter body with the encrypted JSON text.
                return DES.encrypt(body.toString());
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("CONTENT-TYPE", "application/unzip-crypto-json");
                // The token is read per request, so a newly saved token takes effect at once.
                // Without one, the fixed default is sent.
                headers.put("token", (String) SPUtils.get(context, "token", "000"));
                return headers;
            }
        };
        AppData.getInstance().addToRequestQueue(request, TAG);
    }
}
