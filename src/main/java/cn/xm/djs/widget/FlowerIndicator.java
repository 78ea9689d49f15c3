/*
 * Draws one flower image for each whole hundred in a price string, laid out left to right, with a
 * blank gap after every third flower. Every constructor goes through init, which sets horizontal
 * orientation and builds the 12 by 24 dp layout params. setPrice then clears the row and rebuilds
 * it from scratch on each call.
 */
package cn.xm.djs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.xm.djs.R;
import cn.xm.djs.utils.Utils;

public class FlowerIndicator extends LinearLayout {

    /**
     * A single LayoutParams instance is given to every flower and spacer, so all children get the
     * same 12 dp by 24 dp box.
     */
    private LinearLayout.LayoutParams params;
    private int height = (int) Utils.dpToPx(24);
    private int width = (int)Utils.dpToPx(12);

    public FlowerIndicator(Context context) {
        super(context);

        init();
    }

    public FlowerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public FlowerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(21)
    public FlowerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);

        params = new LayoutParams(width, height);
    }

    public void setPrice(String price) {
        removeAllViews();

        // A non-numeric price throws NumberFormatException here, after the old views have already
        // been removed. For example, "750" gives 7.5, which truncates to 7 flowers with a gap
        // after the 3rd and 6th. A negative price gives a count below 1 and an empty row.
        Float fPrice = Float.valueOf(price);
        int count = (int) (fPrice / 100.0f);

        addViewByCount(count);
    }

    private void addViewByCount(int count) {
        for(int i = 1; i<=count; i++) {

            this.addView(getFlowerImage());

            if(i%3 == 0) {
                this.addView(getSpaceView());
            }
        }
    }

    private ImageView getFlowerImage() {
        ImageView flowerImg = new ImageView(getContext());
        flowerImg.setImageResource(R.drawable.icon_flower);
        flowerImg.setScaleType(ImageView.ScaleType.FIT_XY);
        flowerImg.setLayoutParams(params);

        return flowerImg;
    }

    private View getSpaceView() {
        View view = new View(getContext());
        view.setLayoutParams(params);

        return view;
    }
}
