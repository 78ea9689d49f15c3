/*
 * Hosts TradeFragment under a titled action bar with a back arrow that finishes the activity,
 * handing the launching intent's extras over unchanged as the fragment's arguments.
 */
package cn.xm.djs.booking;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;

public class TradeActivity extends BaseActivity {
    private ImageView backIcon;
    private TextView title;
    private TradeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        title = (TextView) findViewById(R.id.actionbar_title);
        title.setText("预约");
        title.setVisibility(View.VISIBLE);

        backIcon = (ImageView) findViewById(R.id.actionbar_back_icon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A fresh fragment is added only on first creation; after recreation the fragment manager
        // has already restored it, so it is just looked up in the container.
        if (savedInstanceState == null) {
            fragment = TradeFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = (TradeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }
}
