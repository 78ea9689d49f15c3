/*
 * Binds a mobile number to the account given by the "id" argument, first showing a notice dialog
 * when the fragment is created. Requesting a code validates the number, starts a 60-second
 * countdown that disables the request link, then generates a code with HttpUtils_2.RandomCode(4),
 * remembers it with the number, and sends it through the inherited sendSMS. Submitting checks the
 * typed code and number against those remembered values, then posts a registration carrying a
 * random password and the union id. On status 0 it stores login state in shared preferences and
 * closes the host activity.
 */
package cn.xm.djs.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.AnimUtils;
import cn.xm.djs.utils.HttpUtils_2;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;
import cn.xm.djs.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileFragment extends BaseFragment implements View.OnClickListener {

	private TextView mGetVerifyCodeTextView;

	private String mobile;

	private EditText etMobile;

	private EditText etVerity;

	private Button button;

	/**
	 * Holds the code from the last send and stays null until the first one, so checkInput rejects
	 * every submission made before any code is requested.
	 */
	private String verifyCode;

	/**
	 * Holds the number the code was sent to, and checkInput demands that the submitted number
	 * equal it, so a code sent to one number cannot confirm another.
	 */
	private String verifyMobile;

	/**
	 * Kept so onDestroyView can cancel it and stop its callbacks from writing to the released
	 * views.
	 */
	private CountDownTimer timer;

	private String unionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding "id", because this value is sent as union_id in the
		// registration body.
		unionId = getArguments().getString("id");
		showAlertDialog();
	}

	public static BindMobileFragment newInstance(Bundle bundle) {
		BindMobileFragment f = new BindMobileFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bind_mobile, null);
		init(v);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null) {
			timer.cancel();
		}
	}

	private void init(View v) {
		mGetVerifyCodeTextView = (TextView) v.findViewById(R.id.get_verify_code);
		mGetVerifyCodeTextView.setOnClickListener(this);

		button = (Button) v.findViewById(R.id.button);
		button.setOnClickListener(this);
		etMobile = (EditText) v.findViewById(R.id.mobile_num);
		etVerity = (EditText) v.findViewById(R.id.verify_code);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			if (checkInput()) {
				postRegister();
			} else {
				AnimUtils.shakeX(button);
			}
			break;
		case R.id.get_verify_code:
			// The countdown starts and the link is disabled before sending, so further taps do
			// nothing until onFinish re-enables the link 60 s later.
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
			T.showShort(getActivity(), "手机号不得为空");
		} else if (!Utils.isMobileNO(mobile)) {
			T.showShort(getActivity(), "无效的手机号");
		} else {
			valid = true;
		}
		return valid;
	}

	private boolean checkInput() {
		boolean valid = false;
		mobile = etMobile.getText().toString().trim();
		String inputCode = etVerity.getText().toString().trim();

		if (TextUtils.isEmpty(mobile)) {
			T.showShort(getActivity(), "手机号不得为空");
		} else if (TextUtils.isEmpty(inputCode)) {
			T.showShort(getActivity(), "验证码不得为空");
		} else if (!inputCode.equals(verifyCode)) {
			T.showShort(getActivity(), "验证码错误");
		} else if (!mobile.equals(verifyMobile)) {
			T.showShort(getActivity(), "手机号与验证码不符");
		} else if (!Utils.isMobileNO(mobile)) {
			T.showShort(getActivity(), "无效的手机号");
		} else {
			valid = true;
		}

		return valid;
	}

	private void timeCountDown() {
		// Runs 60000 ms in total and ticks every 1000 ms, and integer division truncates the
		// label, so 59980 ms remaining shows as 59s.
		timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mGetVerifyCodeTextView.setText(millisUntilFinished / 1000 + "s" + "后可重新获取");
			}

			@Override
			public void onFinish() {
				mGetVerifyCodeTextView.setText("获取验证码");
				mGetVerifyCodeTextView.setClickable(true);
			}
		}.start();
	}

	private void postRegister() {
		String url = "http://i.service.example/drink/authorize/register";
		postRequest(url, getPostBody(), new VolleyCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				int status = getJsonInt(result);// 解析返回值
				// The callback acts only on status 0 and ignores any other status.
				if (status == 0) {
					String uid = getJsonString(result, "uid");
					parseRegisterSuccess(uid);
					T.showShort(getActivity(), "注册成功");
					// Stored as false on every successful registration.
					SPUtils.put(getActivity(), "order_updated", false);
					getActivity().finish();
				}
			}

		}, new DialogHelper(getChildFragmentManager()));
	}

	private JSONObject getPostBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			// A random UUID is sent as the password, so the user never types or sees one.
			json.put("password", UUID.randomUUID().toString());
			json.put("user_name", mobile);
			json.put("gender", 0);
			json.put("nick_name", mobile);
			json.put("client_type", 1);
			json.put("order_flag", 1);
			json.put("union_id", unionId);
			
			L.d(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void parseRegisterSuccess(String uid) {
		// Nickname and mobile both store the number, matching the nick_name and user_name sent in
		// the body.
		SPUtils.put(getActivity(), "nickname", mobile);
		SPUtils.put(getActivity(), "uid", uid);
		SPUtils.put(getActivity(), "mobile", mobile);
		SPUtils.put(getActivity(), "isLogin", true);
	}

	private void sendSms() {
		try {
			verifyCode = HttpUtils_2.RandomCode(4);
			verifyMobile = mobile;
			L.d("verify code generated");
			String content = "您的短信验证码：" + verifyCode + "【代酒师】";
			// The whole SMS text, code included, is URL-encoded before sendSMS receives it.
			content = URLEncoder.encode(content, "utf8");
			sendSMS(content, mobile);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onCreate, so the dialog appears again whenever the fragment is recreated, and
	 * its button has no listener and only dismisses it.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage("该微信号未绑定手机，请先绑定手机").setPositiveButton("确定", null);
		builder.create().show();
	}

}
