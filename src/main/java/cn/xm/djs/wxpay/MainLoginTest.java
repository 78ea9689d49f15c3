/*
 * Runs a WeChat OAuth login. Tapping the text view sends an auth request through the WeChat SDK,
 * and when the activity resumes it picks up the auth response stored in GlobalObject. The
 * response's code is exchanged for an access token and openid by a Volley GET, and those feed a
 * second GET for user info; the unionid from that reply is passed to BindMobileActivity. Each step
 * starts only from the previous request's success callback, and any Volley error shows a failure
 * toast and ends the chain.
 */
package cn.xm.djs.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.xm.djs.AppData;
import cn.xm.djs.R;
import cn.xm.djs.helper.GlobalObject;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.login.BindMobileActivity;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.T;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MainLoginTest extends Activity {

    public IWXAPI msgApi;
    private String weixinCode;

    /**
     * Holds the token URL built in onResume for getToken to read; because it is static, all
     * instances share it.
     */
    private static String accessTokenUrl = "";
    /**
     * The uppercase markers are swapped by case-sensitive replace, so the lowercase "appid",
     * "secret" and "code" parameter names and "authorization_code" are left intact.
     */
    public static String wxCodeBaseUrl = "https://api.weixin.qq.com/sns/oauth2/" +
            "access_token" + "?appid=" + "APPID" + "&secret=" + "SECRET" + "&code="
            + "CODE" + "&grant_type=authorization_code";
    public static String wxUserInfoBaseUrl = "https://api.weixin.qq.com/sns/userinfo?" +
            "access_token=" + "ACCESS_TOKEN" + "&openid=" + "OPENID";

    private static final int LOGIN_WHAT_INIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_result);

        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setText("Login by Weixin");

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                WXLogin();
            }
        });

    }

    private void WXLogin() {

        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        msgApi.registerApp("YOUR_WX_APP_ID");

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        msgApi.sendReq(req);
    }

    @Override
    protected void onResume() {
        super.onResume();


        BaseResp resp = GlobalObject.getInstance().getResp();
        // Only a SendAuth response is handled; a response of any other type stays in GlobalObject.
        if (resp != null && resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            L.d("resp is not null");
            weixinCode = ((SendAuth.Resp) resp).code;
            // Clearing the stored response keeps a later onResume from exchanging the same code a
            // second time.
            GlobalObject.getInstance().setResp(null);
            L.d("weixinCode " + weixinCode);
            // 取消或拒绝授权时没有 code
            if (weixinCode == null) {
                return;
            }

            accessTokenUrl = getAccessTokenUrl(weixinCode);
            getToken();

        }

    }

    private void getToken(){

        getRequest(accessTokenUrl, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                String openId = "";
                try {
                    // getString throws JSONException when a field is absent, for example when the
                    // server returns an error object instead of a token. The catch then only
                    // prints it, and no user-info request is made.
                    String token = result.getString("access_token");
                    openId = result.getString("openid");

                    getInfo(getUserInfoUrl(token, openId));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getInfo(String url) {

        getRequest(url, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                L.d(result.toString());
                // 微信账号绑定手机
                startActivity(new Intent(MainLoginTest.this, BindMobileActivity.class).putExtra("id", result.optString("unionid")));
            }
        });

    }

    /**
     * Each marker gets a URL-encoded value, so characters such as & or = in the code cannot break
     * the query string.
     */
    public static String getAccessTokenUrl(String code) {

        // the template keeps its placeholders so it can be filled again
        String url = wxCodeBaseUrl.replace("APPID",
                urlEnodeUTF8("YOUR_WX_APP_ID"));
        url = url.replace("SECRET",
                urlEnodeUTF8("YOUR_WX_APP_SECRET"));
        url = url.replace("CODE",
                urlEnodeUTF8(code));
        return url;
    }

    private void getRequest(String url, final VolleyCallback callback){

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, "", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        T.showShort(MainLoginTest.this, "微信登入失败");
                    }
                });

        // The request is queued under the tag "VolleyGet" in the app-wide queue; the listeners run
        // when Volley delivers the result.
        AppData.getInstance().addToRequestQueue(jsonObjectRequest, "VolleyGet");
    }

    public static String getUserInfoUrl(String access_token, String openid) {
        // 更改 token 和 openid
        String url = wxUserInfoBaseUrl.replace("ACCESS_TOKEN",
                urlEnodeUTF8(access_token));
        url = url.replace("OPENID",
                urlEnodeUTF8(openid));
        return url;
    }

    /**
     * If encoding throws, the exception is printed and the input is returned unencoded.
     */
    public static String urlEnodeUTF8(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
