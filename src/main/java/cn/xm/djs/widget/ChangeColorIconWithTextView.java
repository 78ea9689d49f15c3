/*
 * Draws a tab as an icon square above a text label, painting each twice: once in the normal look,
 * then in the selected colour at mAlpha, so setIconAlpha blends between the two. The constructor
 * reads the attributes and measures the label once. onMeasure fits the icon into the space left
 * above the label, and onDraw composes both layers.
 */
package cn.xm.djs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.xm.djs.R;

/**
 * Bottom tab: an icon with its label below. The selected colour is laid over the normal look at
 * the icon alpha, so two tabs cross-fade while the pager scrolls. Reads android:text, android:src
 * (icon, optional), android:textColor (selected colour) and android:textSize from the layout.
 */
public class ChangeColorIconWithTextView extends View {
    // 按属性 id 升序
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor,
            android.R.attr.src, android.R.attr.text};
    /**
     * Label colour of the normal layer.
     */
    private static final int NORMAL_COLOR = 0xFF757575;

    private Drawable mIcon;
    private int mColor;
    private String mText = "";
    /**
     * Blend from 0 (normal) to 1 (selected); it starts at 0, so the tab first shows its normal
     * look.
     */
    private float mAlpha;
    private Paint mTextPaint;
    private Rect mIconRect = new Rect();
    private Rect mTextBound = new Rect();

    public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The indexes 0 to 3 given to the getters below follow the ATTRS order.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Defaults to 12 sp when no textSize is set.
        mTextPaint.setTextSize(a.getDimension(0, 12 * getResources().getDisplayMetrics().scaledDensity));
        mColor = a.getColor(1, getResources().getColor(R.color.yellowDefault));
        mIcon = a.getDrawable(2);
        if (a.getText(3) != null) {
            mText = a.getText(3).toString();
        }
        a.recycle();

        if (mIcon != null) {
            // mutate gives this view its own drawable state, so the colour filter and alpha set in
            // onDraw do not reach other users of the same resource.
            mIcon = mIcon.mutate();
        }
        // Measured only here; onMeasure and onDraw use this height for the label.
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 图标取剩余空间的正方形，居中于文字上方
        int size = Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mTextBound.height());
        // Example: measured 100 by 80, no padding, label 20 high: size = min(100, 60) = 60, left =
        // 20, top = (80 - 20 - 60) / 2 = 0.
        int left = (getMeasuredWidth() - size) / 2;
        int top = (getMeasuredHeight() - mTextBound.height() - size) / 2;
        mIconRect.set(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ceil makes any nonzero blend show at least 1; 0.5 gives ceil(127.5) = 128.
        int alpha = (int) Math.ceil(255 * mAlpha);
        float textY;
        if (mIcon != null) {
            mIcon.setBounds(mIconRect);
            // The first pass draws the icon's own colours fully opaque, clearing the filter and
            // alpha left by the previous frame's second pass.
            mIcon.setColorFilter(null);
            mIcon.setAlpha(255);
            mIcon.draw(canvas);
            // SRC_IN keeps the icon's shape but fills it with mColor; this layer is drawn over the
            // first at the blend alpha.
            mIcon.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
            mIcon.setAlpha(alpha);
            mIcon.draw(canvas);
            // Baseline is the icon's bottom plus the label height.
            textY = mIconRect.bottom + mTextBound.height();
        } else {
            // With no icon the label is centred vertically.
            textY = (getHeight() + mTextBound.height()) / 2f;
        }
        mTextPaint.setColor(NORMAL_COLOR);
        // The two label alphas always sum to 255, so one fades out as the other fades in.
        mTextPaint.setAlpha(255 - alpha);
        canvas.drawText(mText, getWidth() / 2f, textY, mTextPaint);
        mTextPaint.setColor(mColor);
        mTextPaint.setAlpha(alpha);
        canvas.drawText(mText, getWidth() / 2f, textY, mTextPaint);
    }

    /**
     * @param alpha 0 shows the normal look, 1 the selected colour
     */
    public void setIconAlpha(float alpha) {
        this.mAlpha = alpha;
        invalidate();
    }
}
