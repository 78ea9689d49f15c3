/*
 * Shows a drink server's service range and position as text inside the shared container layout,
 * with a back arrow that finishes the screen. The three values come from the starting Intent as
 * string extras named range, longitude and latitude.
 */
package cn.xm.djs.bdmap;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;

/**
 * 代酒师的服务范围：位置（经纬度）和 range 公里以内。
 */
public class AreaMapActivity extends BaseActivity {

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
        title.setText("服务范围");

        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        View v = getLayoutInflater().inflate(R.layout.activity_area_map, container, false);
        container.addView(v);
        ((TextView) v.findViewById(R.id.range)).setText("服务范围：" + getIntent().getStringExtra("range") + "公里以内");
        ((TextView) v.findViewById(R.id.location)).setText("位置：经度 " + getIntent().getStringExtra("longitude")
                + "，纬度 " + getIntent().getStringExtra("latitude"));
    }
}
