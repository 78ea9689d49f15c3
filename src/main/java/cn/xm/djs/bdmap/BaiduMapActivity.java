/*
 * Lets the user pick a service address from the device's current position. onCreate builds the
 * screen with the confirm button disabled and sets up a Baidu LocationClient. onStart starts the
 * client and onStop stops it, so locating runs only while the screen is visible. Each fix the
 * listener receives overwrites the address and coordinates, hides the spinner and enables the
 * button, which returns the latest values with RESULT_OK.
 */
package cn.xm.djs.bdmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 选择服务地址：取百度定位的当前位置和地址，确定后返回 Location、latitude、longitude。
 */
public class BaiduMapActivity extends BaseActivity {
    private LocationClient mLocationClient;
    private BDLocationListener myListener = new MyLocationListener();
    private ProgressBar progressBar;
    private TextView tvLocation;
    private View button;
    /**
     * Address and coordinates of the most recent fix; the listener writes them and the confirm
     * button returns them.
     */
    private String addStr;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ImageView backIcon = (ImageView) findViewById(R.id.actionbar_back_icon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setVisibility(View.VISIBLE);
        title.setText("服务地址");

        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        View v = getLayoutInflater().inflate(R.layout.activity_baidu_map, container, false);
        container.addView(v);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        tvLocation = (TextView) v.findViewById(R.id.location);
        button = v.findViewById(R.id.button);
        // Stays disabled until the first fix, so the result never carries an unset address and
        // zero coordinates.
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("Location", addStr);
                // The coordinates go back as doubles, so the caller must read them with
                // getDoubleExtra.
                data.putExtra("latitude", latitude);
                data.putExtra("longitude", longitude);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Must run here, before onStart calls isStarted on the client.
        initBaiduLocation();
    }

    private void initBaiduLocation() {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        // Without this, the fix carries no address text for getAddrStr to show or return.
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
    protected void onStop() {
        super.onStop();
        mLocationClient.stop();
    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            addStr = location.getAddrStr();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            progressBar.setVisibility(View.GONE);
            tvLocation.setText(addStr);
            button.setEnabled(true);
        }
    }
}
