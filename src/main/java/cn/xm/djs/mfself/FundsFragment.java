/*
 * Shows the user's account balance. Each onResume posts the stored uid to the user-detail
 * endpoint. On success the balance text is set when it exceeds 0.001, the progress bar is hidden
 * and showMyFund plays a scale-in animation on the balance. Tapping the balance replays that
 * animation, and the prepay and myFunds views open PrepayActivity and BillListActivity.
 */
package cn.xm.djs.mfself;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.order.BillListActivity;
import cn.xm.djs.utils.SPUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息Fragment
 *
 * 
 */
public class FundsFragment extends BaseFragment{
	private TextView tvFund;
	private ProgressBar progressBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_funds, null);
		// tvFund is looked up before init because init attaches a click listener to it.
		tvFund=(TextView) v.findViewById(R.id.fund);
		init(v);
		return v;
	}

	private void init(View v) {
		v.findViewById(R.id.prepay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),PrepayActivity.class));
			}
		});
		v.findViewById(R.id.myFunds).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToMyFundActivity();
			}
		});
		progressBar=(ProgressBar) v.findViewById(R.id.progressBar);
		tvFund.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showMyFund();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching here rather than in onCreateView means the balance is requested again whenever
		// the screen returns to the front, for example after the prepay or bill screens.
		getData();
	}

	/**
	 * 获取账户信息并显示账户金额
	 */
	private void getData() {
		String url="http://api.example/drink/authorize/userdetail";
		postRequest(url, getPostBody(), new VolleyCallback() {
			
			@Override
			public void onSuccess(JSONObject result) {
				// An empty account string skips parsing and leaves the text as it was; a non-empty
				// value that is not a number makes parseDouble throw NumberFormatException.
				JSONObject info=getjsonObject(result, "info");
				String account=getJsonString(info, "account");
				if (!TextUtils.isEmpty(account)) {
					double fund=Double.parseDouble(account);
					if (fund>0.001) {//当账户资金大于0.001时显示，才显示账户金额
						// The pattern groups thousands and keeps at most two decimals without
						// trailing zeros, e.g. 12345.678 becomes "12,345.68" and 100.5 becomes
						// "100.5".
						DecimalFormat df=new DecimalFormat(",###.##");
						tvFund.setText(df.format(fund)+"元");
					}
				}
				progressBar.setVisibility(View.INVISIBLE);
				// Posting to the view's queue starts the animation after this callback returns,
				// once the new text and visibility changes are in place.
				progressBar.post(new Runnable() {
					@Override
					public void run() {
						showMyFund();
					}
				});
			}
		}, null);
	}
	
	private JSONObject getPostBody() {
		JSONObject object=new JSONObject();
		try {
			object.put("uid",SPUtils.get(getActivity(), "uid", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 切换到查看资金流水界面<br>
	 * 
	 */
	private void switchToMyFundActivity() {
		Intent intent=new Intent(getActivity(), BillListActivity.class);
		startActivity(intent);
	}

	
	/**
	 * 以动画的形式显示TextView：我的资金账户<br>
	 * 
	 */
	private void showMyFund() {
		// ObjectAnimator finds setScaleX/setScaleY from these names. Both axes grow from 20% to
		// full size over 600 ms, and OvershootInterpolator with tension 2.0 swells past full size
		// before settling.
		ObjectAnimator scaleX=ObjectAnimator.ofFloat(tvFund, "ScaleX", 0.2f,1f);
		ObjectAnimator scaleY=ObjectAnimator.ofFloat(tvFund, "ScaleY", 0.2f,1f);
		AnimatorSet animatorSet=new AnimatorSet();
		animatorSet.setDuration(600L);
		animatorSet.addListener(new AnimatorListenerAdapter() {//添加动画监听器
					
					@Override
					public void onAnimationStart(Animator animation) {
						// Clicks are blocked while the animation runs so a tap cannot restart it
						// midway; making the view visible here lets a hidden balance appear as
						// scaling begins.
						tvFund.setClickable(false);
						tvFund.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						tvFund.setClickable(true);
					}
				});
		animatorSet.setInterpolator(new OvershootInterpolator(2.0f));
		animatorSet.playTogether(scaleX,scaleY);
		animatorSet.start();
	}
}
