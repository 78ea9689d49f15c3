/*
 * Hosts the recharge screen. It shows a back icon that finishes the activity, sets the title, and
 * adds a PrepayFragment to R.id.container only on a fresh start, so a fragment restored after
 * recreation stays in place.
 */
package cn.xm.djs.mfself;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.R;

public class PrepayActivity extends FragmentActivity {
	private ImageView imageView;
	private TextView textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		imageView=(ImageView)findViewById(R.id.actionbar_back_icon);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrepayActivity.this.finish();
			}
		});
		textView=(TextView)findViewById(R.id.actionbar_title);
		textView.setVisibility(View.VISIBLE);
		textView.setText("账户充值");
		//将fragment粘贴到内容区域
		PrepayFragment fragment=new PrepayFragment();
		// The fragment built above is created on every onCreate but used only when there is no
		// saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, fragment)
			.commit();
		}
	}
}
