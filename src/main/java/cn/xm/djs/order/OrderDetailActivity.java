/*
 * Hosts one OrderDetailFragment in the container layout and registers it with the GlobalObject
 * singleton. On first creation it builds the fragment from the "id" intent extra. After recreation
 * it instead looks up the fragment the framework restored and registers that one. onDestroy clears
 * the registration. The action bar shows a back icon that returns to the main screen, and a fixed
 * title.
 */
package cn.xm.djs.order;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.R;
import cn.xm.djs.helper.GlobalObject;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.Utils;

public class OrderDetailActivity extends AppCompatActivity {

	private ImageView backIcon;
	private TextView title;
	private OrderDetailFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		// A saved state means the fragment manager has already restored the fragment, so adding it
		// again would stack a second copy in the container.
		if (savedInstanceState == null) {
			addFragment();
		} else {
			fragment = (OrderDetailFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			GlobalObject.getInstance().setOrderDetailFragment(fragment);
		}
		initUI();
	}

	private void addFragment() {
		// The extra is passed on to the fragment's arguments, where it survives recreation.
		String orderId = getIntent().getStringExtra("id");
		L.d("order id " + orderId);
		
		fragment = OrderDetailFragment
				.newInstance(orderId);
		
		GlobalObject.getInstance().setOrderDetailFragment(fragment);
		
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
	}

	private void initUI() {
		backIcon = (ImageView) findViewById(R.id.actionbar_back_icon);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.switchToMainActivity(OrderDetailActivity.this);
            }
        });

        /* 标题 */
		title = (TextView) findViewById(R.id.actionbar_title);
		title.setVisibility(View.VISIBLE);
		title.setText("订单详情");
	}
	
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Clears the entry set in onCreate or addFragment, so the singleton no longer points at
		// this activity's fragment after it is destroyed.
		GlobalObject.getInstance().setOrderDetailFragment(null);
	}
	
}
