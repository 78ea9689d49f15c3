/*
 * Shows the first-run introduction as a full-screen pager of three image pages with a dot
 * indicator. Each page is a BootingFragment built from a drawable id. The last page offers the
 * button that moves on to the main screen.
 */
package cn.xm.djs.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import cn.xm.djs.R;
import cn.xm.djs.helper.CircleIndicatorHelper;
import cn.xm.djs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BootingActivity extends FragmentActivity {

	private List<Fragment> fragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_booting);

		ViewPager mViewpager = (ViewPager) findViewById(R.id.pager);
		fragments = new ArrayList<>();
		fragments.add(BootingFragment.newInstance(R.drawable.boot01));
		fragments.add(BootingFragment.newInstance(R.drawable.boot02));
		fragments.add(BootingFragment.newInstance(R.drawable.boot03));

		// The adapter reads the fragments list by position, so page order is the order in which
		// the pages were added above.
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		mViewpager.setAdapter(adapter);
		mViewpager.setPageMarginDrawable(R.drawable.ic_launcher);

		CircleIndicatorHelper mIndicatorHelper = new CircleIndicatorHelper(this);
		mIndicatorHelper.setViewpager(mViewpager);
		mIndicatorHelper.setFillColor("#FFFFFF");
		mIndicatorHelper.setDefaultColor("#6D6D6D");
		// The dot radius of 2 dp is converted to pixels for this screen's density.
		mIndicatorHelper.setRadius(DensityUtils.dp2px(this, 2));
	}

}
