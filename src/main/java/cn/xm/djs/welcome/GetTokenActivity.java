/*
 * Test screen whose three buttons send POST requests to the server: a system config request, a
 * shop list request that is logged raw and decrypted, and a shop list request through the shared
 * postRequest path. Every request encrypts its JSON body with DES and sends a token header read
 * from shared preferences. Each is queued on the app-wide Volley queue through executeRequest, and
 * responses are DES-decrypted before use.
 */
package cn.xm.djs.welcome;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.xm.djs.AppData;
import cn.xm.djs.R;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.DES;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTokenActivity extends FragmentActivity {
	private String result;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_token);
		context = this;
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSystemData();
			}
		});

		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the same shop list body as button3, but through getDataTwo, which logs the
				// response instead of parsing it.
				getDataTwo(getPostBody(null));
			}
		});

		findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});

	}

	private void getSystemData() {
		postRequest("http://api.sample-drinks.example/drink/system/config", getSystemConfigBody(), new VolleyCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				L.d(String.valueOf(result));
			}
		},null);
	}

	private JSONObject getSystemConfigBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("clien_type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}



	private void getData() {
		postRequest("http://api.sample-drinks.example/drink/shop/list", getPostBody(null), new VolleyCallback() {
			@Override
			public void onSuccess(JSONObject result) {

			}
		},null);
	}

	/**
	 * Builds a first-page query of 12 shops for city 60 around the saved coordinates, which
	 * default to empty strings when no location has been stored. JSONObject.put with a null value
	 * removes the key, so order is sent only for a non-empty orderType and sort is not sent.
	 */
	private JSONObject getPostBody(String orderType) {
		JSONObject json = new JSONObject();
		try {
			json.put("cur_page", 1);
			json.put("page_size", 12);
			json.put("city", 60);
			json.put("longitude", SPUtils.get(context, "longitude", ""));
			json.put("latitude", SPUtils.get(context, "latitude", ""));
			json.put("order", TextUtils.isEmpty(orderType) ? null : orderType);
			json.put("sort", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Shared POST path. The body is encrypted when Volley asks for it, and the response is
	 * decrypted and parsed into a JSONObject for callback.onSuccess. A network error shows a long
	 * toast instead of reaching the callback.
	 */
	protected void postRequest(String url, final JSONObject body, final VolleyCallback callback,DialogHelper helper) {

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			public void onResponse(String response) {
				JSONObject result = null;
				try {
					result = new JSONObject(DES.decrypt(response));
				} catch (JSONException e) {
					// A decrypted payload that is not valid JSON still reaches onSuccess, with a
					// null result.
					e.printStackTrace();
				}
				callback.onSuccess(result);
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				T.showLong(context,"服务器连接不上，请检查你的网络连接");
			}

		}) {
			// ** 重写getBody请求体加密 **//
			@Override
			public byte[] getBody() {
				// Volley calls getBody when sending, so body is serialized at send time, not when
				// the request is built.
				return DES.encrypt(body.toString());
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("CONTENT-TYPE", "application/unzip-crypto-json");
				// Falls back to the token 000 when none has been saved.
				map.put("token", (String) SPUtils.get(context, "token", "000"));
				return map;
			}

		};

		executeRequest(request);
	}


	protected void executeRequest(Request request) {
		// Queues the request on the application's shared request queue with the tag Volley.
		AppData.getInstance().addToRequestQueue(request, "Volley");
	}

	private void getDataTwo(final JSONObject body) {
		StringRequest request = new StringRequest(Request.Method.POST, "http://api.sample-drinks.example/drink/shop/list", new Response.Listener<String>() {

			public void onResponse(String response) {
				L.d(response);
				String result = DES.decrypt(response);
				L.d("result" + result);
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				// Only logs the failure, with no toast, unlike postRequest.
				Log.e("TAG", error.getMessage(), error);
			}

		}) {
			// ** 重写getBody请求体加密 **//
			@Override
			public byte[] getBody() throws AuthFailureError {
				return DES.encrypt(body.toString());
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("CONTENT-TYPE", "application/unzip-crypto-json");
				map.put("token", (String) SPUtils.get(context, "token", "000"));
				return map;
			}
		};

		executeRequest(request);
	}


}
