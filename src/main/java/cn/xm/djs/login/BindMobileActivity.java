/*
 * Hosts the mobile-binding screen by showing a back icon that closes the activity and a title,
 * then placing a BindMobileFragment built from the launching intent's extras in the container.
 */
package cn.xm.djs.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.R;

public class BindMobileActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		ImageView mImageView = (ImageView) findViewById(R.id.actionbar_back_icon);
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.actionbar_title);
		title.setVisibility(View.VISIBLE);
		title.setText("绑定手机");

		BindMobileFragment mBindMobileFragment = BindMobileFragment.newInstance(getIntent().getExtras());
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the existing one and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, mBindMobileFragment).commit();
		}
	}

}
