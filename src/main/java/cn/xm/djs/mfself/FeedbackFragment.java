/*
 * Collects a feedback message and a contact phone, checks that both are non-blank, and posts them
 * with the stored uid as JSON to the feedback endpoint. init wires the send button and pre-fills
 * the phone from the stored mobile value when the stored isLogin flag is true. postFeedBack copies
 * the trimmed inputs into the feedback and phone fields before postData runs, and getPostBody
 * reads those fields. The request body therefore holds exactly the values that passed validation
 * on that click.
 */
package cn.xm.djs.mfself;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.AnimUtils;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面：<br>
 * 注意：在用户未登录时显示空手机号码<br>
 * 
 */
public class FeedbackFragment extends BaseFragment {
	private Button button;
	private EditText feed;
	private EditText tel;
	private String feedback;
	private String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_feedback, null);
		init(v);
		return v;
	}

	private void init(View v) {
		feed = (EditText) v.findViewById(R.id.feedback);
		tel = (EditText) v.findViewById(R.id.tel);
		button = (Button) v.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postFeedBack();
			}
		});
		// The stored value is cast to Boolean, so the key must hold a Boolean; the false default
		// leaves the phone field empty when no login is stored.
		if ((Boolean) SPUtils.get(getActivity(), "isLogin", false)) {
			tel.setText((CharSequence) SPUtils.get(getActivity(), "mobile", ""));
		}
	}

	/**
	 * 点击发送反馈<br>
	 * 
	 */
	private void postFeedBack() {
		feedback = feed.getText().toString().trim();
		phone = tel.getText().toString().trim();
		// Feedback is checked before phone, so with both blank only the feedback warning shows;
		// whitespace-only input counts as blank because of the trim above.
		if (TextUtils.isEmpty(feedback)) {
			T.showLong(getActivity(), "反馈的消息不得为空");
			AnimUtils.shakeX(button);
		} else if (TextUtils.isEmpty(phone)) {
			T.showLong(getActivity(), "手机号不得为空");
			AnimUtils.shakeX(button);
		} else {
			postData();
		}
	}

	/**
	 * 发送意见反馈数据
	 */
	private void postData() {
		String url = "http://api.example/drink/authorize/feedback";
		postRequest(url, getPostBody(), new VolleyCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				T.showShort(getActivity(), "反馈成功");
				// Only the message is cleared on success; the phone stays filled for another
				// submission.
				feed.getText().clear();
			}
		}, new DialogHelper(getChildFragmentManager()));
	}

	private JSONObject getPostBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("comment", feedback);
			json.put("way", phone);
			json.put("uid", SPUtils.get(getActivity(), "uid", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
