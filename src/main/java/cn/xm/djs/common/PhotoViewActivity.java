/*
 * Shows a swipeable pager of images, one PhotoViewFragment per string in the launching intent's
 * "list" extra, opening on the "position" extra (default 0). A circle indicator is bound to the
 * same pager after its adapter is set. The back icon finishes the activity.
 */
package cn.xm.djs.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.xm.djs.R;
import cn.xm.djs.helper.CircleIndicatorHelper;
import cn.xm.djs.utils.DensityUtils;
import cn.xm.djs.widget.HackyViewPager;

public class PhotoViewActivity extends AppCompatActivity {
    private HackyViewPager mPager;
    private String[] lists;
    private FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        // The adapter reads this array for both its count and its items, so the array's length
        // fixes the number of pages.
        lists = getIntent().getStringArrayExtra("list");
        mPager = (HackyViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem
        // builds each page's fragment only the first time that position is needed.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return lists.length;
            }

            @Override
            public Fragment getItem(int position) {
                return PhotoViewFragment.newInstance(lists[position]);
            }
        };
        mPager.setAdapter(adapter);
        int position = getIntent().getIntExtra("position", 0);
        // Comes after setAdapter because ViewPager ignores setCurrentItem while it has no adapter
        // or zero pages.
        mPager.setCurrentItem(position);
        CircleIndicatorHelper mIndicatorHelper = new CircleIndicatorHelper(this);
        mIndicatorHelper.setViewpager(mPager);

        mIndicatorHelper.setFillColor("#FFFFFF");
        mIndicatorHelper.setDefaultColor("#6D6D6D");

        // The radius is 1 dp converted to pixels for the screen density, while the circle spacing
        // of 4 is passed unconverted.
        mIndicatorHelper.setRadius(DensityUtils.dp2px(this, 1.0F));
        mIndicatorHelper.setCircleSpace(4);


        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
