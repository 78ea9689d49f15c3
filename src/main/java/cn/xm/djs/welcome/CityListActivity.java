/*
 * Hosts CityListFragment under the action bar title view, which is made visible and given the
 * screen title.
 */
package cn.xm.djs.welcome;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;

public class CityListActivity extends BaseActivity {
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		title = (TextView) findViewById(R.id.actionbar_home);
		title.setText("选择城市");
		title.setVisibility(View.VISIBLE);

		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new CityListFragment()).commit();
		}
	}
}
