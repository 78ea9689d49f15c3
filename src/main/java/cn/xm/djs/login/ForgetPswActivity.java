/*
 * Resets a forgotten password after SMS verification. Requesting a code validates the number,
 * starts a 60-second countdown that disables the request link, and sends a code generated locally,
 * remembering it in verifyCode and verifyMobile. Submitting checks the typed code and number
 * against those values and requires a password of at least six characters. It then posts the
 * number and new password to the findpass endpoint and finishes with a toast on status 0.
 */
package cn.xm.djs.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.AnimUtils;
import cn.xm.djs.utils.HttpUtils_2;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.T;
import cn.xm.djs.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {

	private Button button;

	private TextView mGetVerifyCodeTextView;

	private String mobile;

	private String password;

	/**
	 * Holds the code from the last send and stays null until then, so checkInput rejects every
	 * submission made before a code is requested.
	 */
	private String verifyCode;

	/**
	 * Holds the number the code was sent to, and the submitted number must equal it, so a code
	 * cannot reset another number's password.
	 */
	private String verifyMobile;

	private CountDownTimer timer;

	private EditText etMobile;

	private EditText etPassword;

	private EditText etVerity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psw);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.back_icon).setOnClickListener(this);

		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);

		mGetVerifyCodeTextView = (TextView) findViewById(R.id.get_verify_code);
		mGetVerifyCodeTextView.setOnClickListener(this);

		etMobile = (EditText) findViewById(R.id.mobile_num);
		etPassword = (EditText) findViewById(R.id.password);
		etVerity = (EditText) findViewById(R.id.verify_code);

		etMobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 11) {

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon:
			finish();
			break;
		case R.id.button:
			if (checkInput()) {
				String url = "http://i.service.example/drink/authorize/findpass";
				// Sent only after checkInput passes, so the body always holds a verified number
				// and a password of at least six characters.
				postRequest(url, getPostBody(), new VolleyCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						int status = getJsonInt(result);// 解析返回值
						// The callback acts only on status 0 and ignores any other status.
						if (status == 0) { // 请求成功
							T.showShort(context, "重置密码成功，请登入");
							finish();
						}
					}

				}, new DialogHelper(getSupportFragmentManager()));

			} else {
				AnimUtils.shakeX(button);
			}
			break;
		case R.id.get_verify_code:
			// The countdown starts and the link is disabled before sending, so taps do nothing
			// until onFinish re-enables the link 60 s later.
			if (checkMobile()) {
				timeCountDown();
				mGetVerifyCodeTextView.setClickable(false);
				sendSms();
			}
			break;
		default:
			break;
		}
	}

	private boolean checkMobile() {
		boolean valid = false;
		mobile = etMobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			T.showShort(context, "手机号不得为空");
		} else if (!Utils.isMobileNO(mobile)) {
			T.showShort(context, "无效的手机号");
		} else {
			valid = true;
		}
		return valid;
	}

	private void isValidMobile() {
		mobile = etMobile.getText().toString().trim();
		String url = "http://i.service.example/drink/authorize/checkmobile";
		postRequest(url, getMobileBody(), new VolleyCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				int status = getJsonInt(result);// 解析返回值
				if (status == -45) {
					T.showShort(context, "手机号有效");
				} else {
					T.showShort(context, "无效的手机号");
					etMobile.getText().clear();
				}
			}
		}, new DialogHelper(getSupportFragmentManager()));
	}

	private JSONObject getMobileBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown, covering empty number,
	 * empty code, wrong code, changed number, empty password, short password, then number format.
	 */
	private boolean checkInput() {
		boolean valid = false;
		mobile = etMobile.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		String inputCode = etVerity.getText().toString().trim();

		if (TextUtils.isEmpty(mobile)) {
			T.showShort(context, "手机号不得为空");
		} else if (TextUtils.isEmpty(inputCode)) {
			T.showShort(context, "验证码不得为空");
		} else if (!inputCode.equals(verifyCode)) {
			T.showShort(context, "验证码错误");
		} else if (!mobile.equals(verifyMobile)) {
			T.showShort(context, "手机号与验证码不符");
		} else if (TextUtils.isEmpty(password)) {
			T.showShort(context, "密码不得为空");
		} else if (password.length() < 6) {
			T.showShort(context, "密码长度必须大于6");
		} else if (!Utils.isMobileNO(mobile)) {
			T.showShort(context, "无效的手机号");
		} else {
			valid = true;
		}
		return valid;
	}

	private void timeCountDown() {
		// Runs 60000 ms and ticks every 1000 ms, showing only whole seconds, so 59980 ms remaining
		// appears as "59s".
		timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mGetVerifyCodeTextView.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				mGetVerifyCodeTextView.setText("获取验证码");
				mGetVerifyCodeTextView.setClickable(true);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer here stops onTick and onFinish from updating the views after the
		// activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	private JSONObject getPostBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			json.put("password", password);
			// The type field is always sent as 0 in this reset request.
			json.put("type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void sendSms() {
		try {
			// A new request replaces the stored code and number, so only the most recently sent
			// code is accepted.
			verifyCode = HttpUtils_2.RandomCode(4);
			verifyMobile = mobile;
			L.d("verify code generated");
			String content = "代酒师验证码:" + verifyCode + "，请您在10分钟内填写。如非本人操作，请忽略本短信。【代酒师】";
			// The whole SMS text, code included, is URL-encoded before sendSMS receives it.
			content = URLEncoder.encode(content, "utf8");
			sendSMS(content, mobile);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
