/*
 * Shows the payment-success screen. It reads the "id", "order" and "price" extras and passes them
 * into an OrderFinishFragment in the container. The fragment is added only on first creation,
 * because the fragment manager restores it afterwards. The action bar gets a back icon leading to
 * the main activity and a fixed title.
 */
package cn.xm.djs.order;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.R;
import cn.xm.djs.utils.Utils;

public class OrderFinishActivity extends FragmentActivity {

	private String id;
	private String order;
	private String price;
	private ImageView backIcon;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		// The extras are read on every creation, but after recreation only the restored fragment's
		// own arguments are used.
		id = getIntent().getStringExtra("id");
		order = getIntent().getStringExtra("order");
		price = getIntent().getStringExtra("price");
		if (savedInstanceState == null) {
			// Skipped when state is saved, so a restored fragment is not duplicated.
			addFragment();
		}
		initUI();
	}
	
	private void addFragment() {
		OrderFinishFragment fragment = OrderFinishFragment.newInstance(id, order, price);
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
	}	

	private void initUI() {
		backIcon = (ImageView) findViewById(R.id.actionbar_back_icon);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to the main activity, not to the previous screen in the back stack.
                Utils.switchToMainActivity(OrderFinishActivity.this);
            }
        });

        /* 标题 */
		title = (TextView) findViewById(R.id.actionbar_title);
		title.setVisibility(View.VISIBLE);
		title.setText("支付成功");
	}
	
}
