/*
 * Shows the order list as four tabs over a pager, one OrderListFragment per order status 0 to 3,
 * where a page's position equals its status. init builds the pages, reusing any the child fragment
 * manager still holds, then links the tabs to the pager. Pages reload through updateData when
 * selected. On resume, the current page reloads once if the "order_updated" preference is true,
 * which is then reset to false.
 */
package cn.xm.djs.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.xm.djs.R;
import cn.xm.djs.order.OrderListFragment;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.widget.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class OrderViewpagerFragment extends Fragment {

    private TabLayout mTabs;
    private NonSwipeableViewPager mViewPager;
    /**
     * Order here is the tab order; index i must match mPageTitles[i] and status i.
     */
    private List<Fragment> mFragments;
    private FragmentPagerAdapter mAdapter;
    private OrderListFragment allOrderFragment, toPayFragment, confirmFragment, completeFragment;

    public OrderViewpagerFragment() {
    }

    /**
     * Tab titles, read by getPageTitle by position.
     */
    private String[] mPageTitles = new String[]{"全部", "待付款", "已付款", "已结束"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dm = getResources().getDisplayMetrics();
    }

    private DisplayMetrics dm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_viewpager, null);
        init(v);
        return v;
    }


    private void init(View v) {
        mViewPager = (NonSwipeableViewPager) v.findViewById(R.id.pager);
        mTabs = (TabLayout) v.findViewById(R.id.tabs);
        allOrderFragment = page(0);
        toPayFragment = page(1);
        confirmFragment = page(2);
        // Pages are looked up before the adapter is set, so the adapter hands back restored
        // instances instead of adding duplicates.
        completeFragment = page(3);
        mFragments = new ArrayList<>();
        mFragments.add(allOrderFragment);
        mFragments.add(toPayFragment);
        mFragments.add(confirmFragment);
        mFragments.add(completeFragment);
        // getItem returns the prebuilt pages rather than creating new ones, so the fields above
        // and the pages on screen are the same objects that refreshFragmentByPosition updates.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mPageTitles[position];
            }

        };
        mViewPager.setAdapter(mAdapter);
        // Called after setAdapter so the tabs take their text from getPageTitle.
        mTabs.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * The page the child fragment manager still holds under FragmentPagerAdapter's tag (restored,
     * or kept while this view was gone), else a new one; status and position are the same.
     */
    private OrderListFragment page(int status) {
        Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + status);
        return f == null ? OrderListFragment.newInstance(status) : (OrderListFragment) f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag defaults to false and is cleared before refreshing, so one update triggers one
        // reload.
        if ((Boolean) SPUtils.get(getActivity(), "order_updated", false)) {
            L.d("Order viewpager on resume called");
            SPUtils.put(getActivity(), "order_updated", false);
            refreshCurrentFragment();
        }
    }


    /**
     * 刷新当前fragment
     */
    public void refreshCurrentFragment(){
        int currentItem = mViewPager.getCurrentItem();
        // A page the pager has not created yet loads page 1 in its own onCreate.
        if (mFragments.get(currentItem).isAdded()) {
            refreshFragmentByPosition(currentItem);
        }
    }

    /**
     * Maps a pager position to its page; positions outside 0 to 3 do nothing.
     */
    private void refreshFragmentByPosition( int position ){
        switch (position) {
            case 0:
                allOrderFragment.updateData();
                break;
            case 1:
                toPayFragment.updateData();
                break;
            case 2:
                confirmFragment.updateData();
                break;
            case 3:
                completeFragment.updateData();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the addOnPageChangeListener in init, so a recreated view registers the listener
        // only on its own pager.
        mViewPager.removeOnPageChangeListener(pageChangeListener);
    }

    /**
     * Reloads the newly selected page on each tab change, so switching tabs shows fresh data for
     * that status.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            refreshFragmentByPosition(position);
        }
    };
}
