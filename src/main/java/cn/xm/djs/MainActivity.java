/*
 * Hosts the app's three main pages in a pager under a shared action bar with a title, a search
 * icon, a city label and three tab indicators. onCreate builds an empty filter bundle, reuses or
 * creates the three fragments, and then wires the adapter and listeners. Tab clicks switch pages
 * and light the chosen indicator. Page changes set the title and show search and city only on page
 * 0. Search opens a filter screen for result code 108, whose returned extras replace the bundle
 * and go to the booking fragment. The city label opens the city list and closes this activity.
 */
package cn.xm.djs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.booking.AdvanceSearchActivity;
import cn.xm.djs.main.BookingFragment;
import cn.xm.djs.main.MyselfFragment;
import cn.xm.djs.main.OrderViewpagerFragment;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.ScreenUtils;
import cn.xm.djs.utils.Utils;
import cn.xm.djs.welcome.CityListActivity;
import cn.xm.djs.widget.ChangeColorIconWithTextView;
import cn.xm.djs.widget.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	/**
	 * Page container; its current item decides which indicator is lit and which action bar
	 * controls are visible.
	 */
	private NonSwipeableViewPager mViewPager;
	/**
	 * Page order is fixed by initDatas: 0 booking, 1 orders, 2 myself, and the adapter reads pages
	 * straight from this list.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	/**
	 * Indicators in the same order as mTabs, so a page position indexes its indicator directly.
	 */
	private List<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<ChangeColorIconWithTextView>();

	private TextView title;

	/**
	 * Fragments are built once and held (on recreation, the ones the fragment manager restored), so
	 * later calls reach the very instance the pager shows.
	 */
	private BookingFragment mBookingFragment = new BookingFragment();
	private MyselfFragment mMyselfFragment = new MyselfFragment();
	private OrderViewpagerFragment orderViewpagerFragment = new OrderViewpagerFragment();

	/**
	 * Filter extras sent to the search screen; replaced by that screen's result, so the next
	 * search opens with the last filters plus the tap location.
	 */
	private Bundle bundle;
	private ImageView search;
	private TextView tvLocation;

	private ChangeColorIconWithTextView one, two, three;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ScreenUtils.initScreen(this);// 初始化屏幕
		
		mViewPager = (NonSwipeableViewPager) findViewById(R.id.id_viewpager);
		// Must run before any search click, because switchToAdvanceSearchActivity writes into this
		// bundle.
		initBundle();
		// Sets up mAdapter, so it must come before setAdapter below.
		initDatas();

		title = (TextView) findViewById(R.id.actionbar_title);
		title.setVisibility(View.VISIBLE);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);
		
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(this);
		tvLocation = (TextView) findViewById(R.id.location);
		tvLocation.setOnClickListener(this);
		// Shows the stored city, or "厦门" when nothing is stored under "city".
		tvLocation.setText((CharSequence) SPUtils.get(this, "city", "厦门"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		L.d("onNewIntent");
	}

	private void initDatas() {
		// Each fragment field is reassigned to the restored instance, so later calls such as
		// update and refreshCurrentFragment reach the fragment actually on screen.
		mBookingFragment = restored(0, mBookingFragment);
		orderViewpagerFragment = restored(1, orderViewpagerFragment);
		mMyselfFragment = restored(2, mMyselfFragment);
		mTabs.add(mBookingFragment);
		mTabs.add(orderViewpagerFragment);
		mTabs.add(mMyselfFragment);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}

		};
		initTabIndicator();
	}

	/**
	 * The fragment the fragment manager restored for that page (FragmentPagerAdapter's tag), or
	 * the given one when there is none.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T restored(int position, T fragment) {
		Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + position);
		return f == null ? fragment : (T) f;
	}

	private void initTabIndicator() {
		one = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_one);
		two = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_two);
		three = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_three);
		mTabIndicator.add(one);
		mTabIndicator.add(two);
		mTabIndicator.add(three);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		// Only the first indicator starts lit, matching the pager's initial page 0.
		one.setIconAlpha(1.0f);
	}

	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			title.setText("代酒师");
			search.setVisibility(View.VISIBLE);
			tvLocation.setVisibility(View.VISIBLE);
			break;
		case 1:
			title.setText("订单");
			// The orders list is refreshed only when the login check passes; otherwise only the
			// title and controls change.
			if (Utils.checkLogin(this)) {
				orderViewpagerFragment.refreshCurrentFragment();
			}
			search.setVisibility(View.INVISIBLE);
			tvLocation.setVisibility(View.INVISIBLE);
			break;
		case 2:
			title.setText("我的");
			search.setVisibility(View.INVISIBLE);
			tvLocation.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Offset is 0 when a page rests, and the last page never has a positive offset, so
		// position + 1 is always a valid indicator here. Example: position 0 at offset 0.3 sets
		// tab one to 0.7 and tab two to 0.3.
		if (positionOffset > 0) {
			ChangeColorIconWithTextView left = mTabIndicator.get(position);
			ChangeColorIconWithTextView right = mTabIndicator.get(position + 1);

			left.setIconAlpha(1.0f - positionOffset);
			right.setIconAlpha(positionOffset);
		}
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onClick(View v) {
		// Runs for every click, including search and city, so those clicks also leave all
		// indicators dark until onResume restores tab one.
		resetOtherTabs();
		switch (v.getId()) {
		case R.id.search:
			this.switchToAdvanceSearchActivity(v);
			break;
		case R.id.location:
			this.switchToCityListActivity();
			break;
		case R.id.id_indicator_one:
			mTabIndicator.get(0).setIconAlpha(1.0f);
			// Passing false jumps without animation.
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.id_indicator_two:
			mTabIndicator.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1, false);
			break;
		case R.id.id_indicator_three:
			mTabIndicator.get(2).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(2, false);
			break;
		}
	}

	public void setActionbarTitle(CharSequence msg) {
		title.setText(msg);
	}

	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicator.size(); i++) {
			mTabIndicator.get(i).setIconAlpha(0);
		}
	}

	public void setCurrentTap(int item) {
		// Unlike tab clicks, this neither resets the indicators nor passes false, so any indicator
		// change comes from onPageScrolled.
		mViewPager.setCurrentItem(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 108 is the request code used by switchToAdvanceSearchActivity, so only that screen's OK
		// result updates the filters.
		if (android.app.Activity.RESULT_OK == resultCode
				&& requestCode == 108) {
			bundle = data.getExtras();
			mBookingFragment.update(data.getExtras());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resetCurrentItemTab();

	}

	/**
	 * Relights tab one after returning from screens whose click cleared every indicator. Other
	 * pages are left as they are.
	 */
	private void resetCurrentItemTab() {
		int item = mViewPager.getCurrentItem();
		if (item == 0) {
			one.setIconAlpha(1.0f);
		}
	}

	private void switchToAdvanceSearchActivity(View view) {
		int[] startLocation = new int[2];
		view.getLocationOnScreen(startLocation);
		// Moves x to the view's horizontal centre; y stays at its top edge. Example: left 600,
		// width 80 gives x 640.
		startLocation[0] += view.getWidth() / 2;
		Intent intent = new Intent(this, AdvanceSearchActivity.class);
		bundle.putIntArray("location", startLocation);
		intent.putExtras(bundle);
		startActivityForResult(intent, 108);
		// Zero animations suppress the default transition.
		overridePendingTransition(0, 0);
	}

	private void initBundle() {
		// Five filter keys start out present with null values.
		bundle = new Bundle();
		bundle.putString("gender", null);
		bundle.putString("workType", null);
		bundle.putString("weight", null);
		bundle.putString("age", null);
		bundle.putString("height", null);
	}

	private void switchToCityListActivity() {
		startActivity(new Intent(this, CityListActivity.class));
		// This activity closes once the city list opens.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mViewPager.removeOnPageChangeListener(this);
	}
}
