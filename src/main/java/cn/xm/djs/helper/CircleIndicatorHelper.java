/*
 * Draws one dot per ViewPager page, with the selected page's dot in the fill colour. The
 * constructor attaches a custom view at the bottom centre of the activity's content frame.
 * setViewpager copies the page count and current page into shared fields and listens for page
 * changes. The inner view reads these fields to measure and draw. Every setter asks it to redraw,
 * and also to relayout when the size changes.
 */
package cn.xm.djs.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * ViewPager 的圆点指示器, 自己加在界面底部居中
 */
public class CircleIndicatorHelper {

    private IndicatorView mView;
    private int count;
    private int current;
    /**
     * The radius and the space are in pixels, not dp.
     */
    private int radius = 8;
    private int space = -1; // 圆点间距, 未设置时为直径
    private int fillColor = Color.WHITE;
    private int defaultColor = Color.GRAY;

    public CircleIndicatorHelper(Activity activity) {
        mView = new IndicatorView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Converts 20 dp to pixels: at density 2.0 this gives 40 px.
        params.bottomMargin = (int) (20 * activity.getResources().getDisplayMetrics().density);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mView, params);
    }

    public void setViewpager(ViewPager viewPager) {
        // The count is copied once here, so a later change in the adapter's size does not reach
        // the dots.
        count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                mView.invalidate();
            }
        });
        mView.requestLayout();
        mView.invalidate();
    }

    public void setFillColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, such as
        // one missing the leading #.
        fillColor = Color.parseColor(color);
        mView.invalidate();
    }

    public void setDefaultColor(String color) {
        defaultColor = Color.parseColor(color);
        mView.invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        mView.requestLayout();
        mView.invalidate();
    }

    public void setCircleSpace(int space) {
        this.space = space;
        mView.requestLayout();
        mView.invalidate();
    }

    private int getSpace() {
        return space < 0 ? radius * 2 : space;
    }

    private class IndicatorView extends View {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public IndicatorView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: 3 pages with radius 8 and the default space of 16 give 3*16 + 2*16 = 80 px
            // wide and 16 px high.
            int width = count <= 0 ? 0 : count * radius * 2 + (count - 1) * getSpace();
            setMeasuredDimension(width, radius * 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < count; i++) {
                paint.setColor(i == current ? fillColor : defaultColor);
                // Centres fall at radius + i*(diameter + space), which is 8, 40 and 72 in that
                // example, so the last dot ends at 80, the measured width.
                canvas.drawCircle(radius + i * (radius * 2 + getSpace()), radius, radius, paint);
            }
        }
    }
}
