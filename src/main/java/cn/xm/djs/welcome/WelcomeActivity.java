/*
 * Splash screen that waits for two things before moving on: a token fetch and a location fix. Both
 * async callbacks set a flag and call proceedToNextActivity, which does nothing until both flags
 * are set. A 6-second countdown marks location as done anyway, so a missing fix cannot hold the
 * splash forever. On the first launch it opens the introduction pager; on later launches it opens
 * the main screen.
 */
package cn.xm.djs.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import cn.xm.djs.MainActivity;
import cn.xm.djs.R;
import cn.xm.djs.helper.BooleanCallback;
import cn.xm.djs.helper.LocationDialog;
import cn.xm.djs.utils.HttpUtils_2;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 运行欢迎界面
 */
public class WelcomeActivity extends FragmentActivity {
	private Context context = this;
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Set by the location callback or by the countdown ending; together with isToken it gates
	 * leaving the splash.
	 */
	private boolean isLocation;
	private boolean isToken;
	/**
	 * Six seconds in milliseconds, used both as the countdown length and as its tick interval.
	 */
	private static final int TOTAL_TIME = 6 * 1000;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.welcome);// 设置欢迎图片
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(imageView);

		isLocation = false;
		isToken = false;
		initBaiduLocation();

		// The timer is created here in onCreate, so onDestroy and the location callback can cancel
		// it. Location updates begin later, in onStart.
		getToken();
		timeCountDown();

	}

	private void startGetTokenActivity() {
		Intent intent = new Intent(context, GetTokenActivity.class);
		startActivity(intent);
	}

	private void initBaiduLocation() {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop unregisters the listener, so it must be registered again before onStart restarts
		// the client.
		mLocationClient.registerLocationListener(myListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private void proceedToNextActivity() {
		// Called by both async paths; whichever finishes second triggers the move.
		if (!isLocation || !isToken) {
			return;
		}
		// isFirstIn reads false until the introduction has been shown once.
		boolean isFirstIn = (boolean) SPUtils.get(this, "isFirstIn", false);
		if (!isFirstIn) {
			startActivity(new Intent(WelcomeActivity.this, BootingActivity.class));
			SPUtils.put(this, "isFirstIn", true);
		} else {
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
		}
		finish();
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			L.d("city code " + location.getCityCode() + " " + location.getAddrStr() + " " + location.getLatitude()
					+ " " + location.getLongitude());
			T.showShort(context, "当前位置：" + location.getAddrStr());
			SPUtils.put(context, "latitude", String.valueOf(location.getLatitude()));
			SPUtils.put(context, "longitude", String.valueOf(location.getLongitude()));
			isLocation = true;
			// A real fix makes the countdown fallback unnecessary.
			timer.cancel();
			proceedToNextActivity();
		}
	}

	private void showLocationDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.
		LocationDialog locationDialog = new LocationDialog();
		locationDialog.show(getSupportFragmentManager(), "dialog");

	}

	private void getToken() {
		HttpUtils_2.getToken(context, new BooleanCallback() {
			@Override
			public void onResult(boolean result) {
				if (result) {
					L.d("success get token");
				}
				// Set even when fetching the token failed, so a failure does not block leaving the
				// splash.
				isToken = true;
				proceedToNextActivity();
			}
		});
	}

	private void timeCountDown() {
		// With the interval equal to the total length, the ticks matter little; onFinish acts as
		// the 6-second deadline for the location fix.
		timer = new CountDownTimer(TOTAL_TIME, TOTAL_TIME) {

			@Override
			public void onTick(long millisUntilFinished) {
				L.d("onTick");
			}

			@Override
			public void onFinish() {
				L.d("countdown onFinish");
				isLocation = true;
				proceedToNextActivity();
			}
		};
		timer.start();
	}

}
