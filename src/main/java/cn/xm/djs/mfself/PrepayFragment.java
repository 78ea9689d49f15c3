/*
 * Runs an account recharge. The user picks one of four amounts, which also fills the custom field,
 * and one of two mutually exclusive payment methods. The pay button calls confirmPrepay, which
 * registers the recharge with the server and keeps the returned id and token; startToPay then
 * launches WeChat or Alipay. After a successful payment, updatePrepay sends id and token back and,
 * on a zero code, reopens FundsActivity. Alipay results arrive in AlipayTask.onPostExecute, and
 * WeChat results are read from GlobalObject in onResume.
 */
package cn.xm.djs.mfself;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.xm.djs.PayFragment;
import cn.xm.djs.R;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.GlobalObject;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.order.PayResult;
import cn.xm.djs.utils.HttpUtils_2;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;
import cn.xm.djs.utils.Utils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面 <br>
 * 
 */
public class PrepayFragment extends PayFragment implements View.OnClickListener{		
	/**
	 * Recharge amount in yuan, set only by the four tap options (100, 300, 500 or 1000) and used
	 * for the server request and both payment paths.
	 */
	private int payMoney;
	private TextView tvPhone;
	private EditText etMoney;
	private TextView tap1,tap2,tap3,tap4;//预充值的四个选项
	private CheckBox alipay;//支付方式选项
	private CheckBox weixin;
	private int colorRed;
	private int colorWhite;//颜色，分别是红色和白色
	/**
	 * True from startToPay until a payment result is handled; while set, the pay button only shows
	 * a toast.
	 */
	private boolean isPaying;

	/**
	 * 充值结果信息<br>
	 * 
	 */
	private String resultInfo = null;
	/**
	 * 1 for WeChat, 2 for Alipay, the same codes sent as pay_type in getPrepayBody.
	 */
	private int payType;
	/**
	 * id and token come from the recharge response and are sent back unchanged by updatePrepay to
	 * confirm that same recharge.
	 */
	private String id;
	private String token;
	/**
	 * Set when an Alipay success arrives while the fragment is not resumed, so the next onResume
	 * can confirm the recharge.
	 */
	private boolean isPayed;
	/**
	 * Keeps exactly one method checked. Checking one unchecks the other, and unchecking the last
	 * one checks the other. Each setChecked re-enters this listener for the other box, but by then
	 * one box is on and one is off, so neither branch fires again.
	 */
	private CheckBox.OnCheckedChangeListener checkboxChangeListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_alipay:
				if (alipay.isChecked()&&weixin.isChecked()) {
					weixin.setChecked(false);
				}else if (!alipay.isChecked()&&!weixin.isChecked()) {
					weixin.setChecked(true);
				}
				break;
			case R.id.cb_weixin:
				if (alipay.isChecked()&&weixin.isChecked()) {
					alipay.setChecked(false);
				}else if (!alipay.isChecked()&&!weixin.isChecked()) {
					alipay.setChecked(true);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isPaying=false;
		// The default of 100 matches tap1, which init highlights.
		payMoney=100;
		isPayed = false;
		colorWhite=getResources().getColor(R.color.white);
		colorRed=Color.parseColor("#f13940");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_prepay, null);
		init(v);
		return v;
	}

	private void init(View v) {
		tvPhone=(TextView) v.findViewById(R.id.phone);
		tvPhone.setText((CharSequence)SPUtils.get(getActivity(), "mobile", ""));
		etMoney=(EditText) v.findViewById(R.id.custom);
		v.findViewById(R.id.button).setOnClickListener(this);
		tap1=(TextView)v.findViewById(R.id.tap1);
		tap2=(TextView)v.findViewById(R.id.tap2);
		tap3=(TextView)v.findViewById(R.id.tap3);
		tap4=(TextView)v.findViewById(R.id.tap4);
		tap1.setOnClickListener(this);
		tap2.setOnClickListener(this);
		tap3.setOnClickListener(this);
		tap4.setOnClickListener(this);
		// Clears all four options, then highlights tap1 so the shown choice matches the default
		// payMoney.
		resetTapColor();//设置选中第一项
		tap1.setTextColor(colorWhite);
		tap1.setBackgroundColor(colorRed);
		
		alipay = (CheckBox) v.findViewById(R.id.cb_alipay);
		weixin = (CheckBox) v.findViewById(R.id.cb_weixin);
		alipay.setOnCheckedChangeListener(checkboxChangeListener);
		weixin.setOnCheckedChangeListener(checkboxChangeListener);
	}
	
	private void resetTapColor(){
		tap1.setTextColor(colorRed);
		tap1.setBackgroundColor(colorWhite);
		tap2.setTextColor(colorRed);
		tap2.setBackgroundColor(colorWhite);
		tap3.setTextColor(colorRed);
		tap3.setBackgroundColor(colorWhite);
		tap4.setTextColor(colorRed);
		tap4.setBackgroundColor(colorWhite);
	}
	
	@Override
	public void onClick(View v) {
		// Colors are reset before the switch on every click, so after an amount tap exactly that
		// option is highlighted.
		resetTapColor();
		switch (v.getId()) {
		case R.id.button:
			if (isPaying) {
				T.showShort(getActivity(), "正在处理，请不要重复点击");
				return;
			}
			confirmPrepay();
			break;
		case R.id.tap1:
			payMoney=100;
			tap1.setTextColor(colorWhite);
			tap1.setBackgroundColor(colorRed);
			break;
		case R.id.tap2:
			payMoney=300;
			tap2.setTextColor(colorWhite);
			tap2.setBackgroundColor(colorRed);
			break;
		case R.id.tap3:
			payMoney=500;
			tap3.setTextColor(colorWhite);
			tap3.setBackgroundColor(colorRed);
			break;
		case R.id.tap4:
			payMoney=1000;
			tap4.setTextColor(colorWhite);
			tap4.setBackgroundColor(colorRed);
			break;

		default:
			break;
		}
		// Runs after every click and writes payMoney into the custom field, e.g. tapping tap3
		// shows 500.
		setCustomValue();
	}

	private void startToPay() {
		isPaying = true;
		// Any state other than WeChat checked goes to Alipay. For WeChat the yuan amount is
		// multiplied by 100, e.g. 300 yuan is passed as "30000".
		if (weixin.isChecked()) {
			payType = 1;
			T.showShort(getActivity(), "正在转跳微信支付，请稍后…");
			//使用payByWX("摘要", "金额(分)");
			payByWX("账户：" +tvPhone.getText().toString() + "充值"+payMoney+"元",
					String.valueOf(payMoney * 100));
		} else {
			payType = 2;
			T.showShort(getActivity(), "正在转跳支付宝，请稍后…");
			//使用payByAlipay("摘要","描述");
			payByAlipay("账户：" + tvPhone.getText().toString() + "充值"+payMoney+"元",
					"充值"+payMoney+"元");
		}
	}
	
	private void setCustomValue() {
		etMoney.setText(String.valueOf(payMoney));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before updatePrepay so a deferred Alipay success is confirmed only
		// once.
		if (isPayed) {
			isPayed = false;
			updatePrepay();
		}
		// A WeChat pay response clears isPaying whatever its errCode. Only errCode 0 clears the
		// stored response and confirms the recharge.
		BaseResp resp=GlobalObject.getInstance().getResp();
		if (resp!=null&&resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX) {//微信支付的响应
			isPaying=false;
			if (resp.errCode==0) {//支付成功
				GlobalObject.getInstance().setResp(null);
				resultInfo="pay by weixin";
				updatePrepay();
			}
		}
	}

	/**
	 * 请求服务器，确认充值<br>
	 * 
	 */
	private void confirmPrepay() {
		String url="http://api.example/drink/buyer/recharge";
		postRequest(url, getPrepayBody(), new VolleyCallback() {
			
			@Override
			public void onSuccess(JSONObject result) {
				// Only a zero code stores id and token and starts payment; any other code ends the
				// flow here.
				if (getJsonInt(result)==0) {
					id=getJsonString(result, "id");
					token=getJsonString(result, "token");
					startToPay();
				}
			}
		}, new DialogHelper(getChildFragmentManager()));
	}
	/**
	 * 获取确认充值请求数据<br>
	 * 
	 */
	private JSONObject getPrepayBody() {
		JSONObject json=new JSONObject();
		try {
			json.put("uid",SPUtils.get(getActivity(), "uid", ""));
			json.put("amount",payMoney);
			// The trade number joins a prefix, the seconds timestamp and three random characters;
			// getTimeStamp is called again for body, so the two can differ by one second.
			json.put("trade_no_code","djs_" +getTimeStamp()+"_"+ HttpUtils_2.RandomCode(3));
			json.put("pay_code", "1314520");
			json.put("type",2);
			// Uses the same codes as payType: 1 for WeChat, 2 for Alipay.
			json.put("pay_type",weixin.isChecked() ? 1 : 2);
			json.put("body","代酒师-账户充值"+getTimeStamp());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 更新充值<br>
	 * 
	 */
	private void updatePrepay() {
		String url="http://api.example/drink/buyer/uprecharge";
		postRequest(url, getUpdatePrepayBody(), new VolleyCallback() {
			
			@Override
			public void onSuccess(JSONObject result) {
				// A zero code returns to the funds screen; the request relies on id and token
				// saved by confirmPrepay.
				if (getJsonInt(result)==0) {
					switchToFundsActivity();
				}
			}
		}, new DialogHelper(getChildFragmentManager()));
	}
	/**
	 * 获取更新充值请求数据<br>
	 * 
	 */
	private JSONObject getUpdatePrepayBody() {
		JSONObject json=new JSONObject();
		try {
			json.put("id",id);
			json.put("token",token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 充值成功,返回资金账户界面<br>
	 * 
	 */
	private void switchToFundsActivity() {
		T.showShort(getActivity(), "充值成功");
		Intent intent=new Intent(getActivity(), FundsActivity.class);
		// If FundsActivity is already in the task, CLEAR_TOP closes the activities above it,
		// including this recharge screen, and the funds fragment's onResume fetches the balance
		// again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * 获取以秒为单位的时间戳<br>
	 * 
	 * @return
	 */
	private String getTimeStamp() {
		// Whole seconds since the epoch by integer division, e.g. 1500 ms gives "1".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	// 支付宝支付
	private void payByAlipay(String name, String description) {

		new AlipayTask().execute(name, description);
	}

	/**
	 * doInBackground runs the blocking PayTask.pay off the main thread; onPostExecute then updates
	 * state and the UI on the main thread.
	 */
	private class AlipayTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String name = params[0];
			String description = params[1];

			// 订单
			String orderInfo = Utils.getOrderInfo(name, description,
					String.valueOf(payMoney));

			// 对订单做签名
			String sign = Utils.sign(orderInfo);
			try {
				// 仅需对sign 做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ Utils.getSignType();

			// 构造PayTask 对象
			PayTask payTask = new PayTask(getActivity());
			// 调用支付接口，获取支付结果
			String result = payTask.pay(payInfo);

			// PayResult splits the returned string; its status picks the branch in onPostExecute
			// and its result text goes to resultInfo.
			PayResult payResult = new PayResult(result);
			resultInfo = payResult.getResult();
			return payResult.getResultStatus();
		}

		@Override
		protected void onPostExecute(String resultStatus) {
			// Cleared for every status, so the pay button works again even after a failure.
			isPaying = false;
			// 判断resultStatus 为“9000”则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				L.d("支付成功 "+ resultStatus);
				T.showShort(getActivity(), "支付成功");
				// If the fragment is not resumed when the result arrives, confirmation is deferred
				// through isPayed to the next onResume.
				if (isResumed()) {
					updatePrepay();
				}else {
					isPayed = true;
					L.d("isPay change to true");
				}
			} else if (TextUtils.equals(resultStatus, "8000")) {
				// This status only shows a toast; no confirmation request is sent from here.
				L.d("支付结果确认中");
				T.showShort(getActivity(), "支付结果确认中");
			} else {
				L.d("支付失败");
				T.showShort(getActivity(), "支付失败");
			}
		}
	}

}
