/*
 * Shows the order payment screen: a title bar with a back arrow that finishes the activity, and a
 * ConfirmOrderFragment built from the launching intent's extras inside the container.
 */
package cn.xm.djs.booking;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;

public class ConfirmOrderActivity extends BaseActivity {

    private TextView title;
    private ImageView backIcon;

    private ConfirmOrderFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        title = (TextView) findViewById(R.id.actionbar_title);
        title.setText("订单支付");
        title.setVisibility(View.VISIBLE);

        backIcon = (ImageView)findViewById(R.id.actionbar_back_icon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only a fresh start adds the fragment. After recreation the fragment manager restores it,
        // so it is looked up by container id rather than added a second time.
        if (savedInstanceState == null) {
            fragment = ConfirmOrderFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container,fragment).commit();
        } else {
            fragment = (ConfirmOrderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }
}
