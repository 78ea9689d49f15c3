/*
 * Fills the view with a white circle growing from a point on the screen. startAnimFromLocation
 * turns that point into view coordinates and animates the radius from 0 to the view's diagonal,
 * while onDraw draws the circle. After the animation ends, onDraw fills the whole rectangle. The
 * state goes NOT_STARTED, FILL_STARTED, then FINISHED, and each change is reported to the
 * listener.
 */
package cn.xm.djs.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * Fills itself with a circle growing from a point on the screen, then stays filled.
 */
public class RevealBackgroundView extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    /**
     * Animation length in milliseconds.
     */
    private static final int FILL_TIME = 400;

    private Paint fillPaint;
    private int state = STATE_NOT_STARTED;
    private int currentRadius;
    private int startX;
    private int startY;
    private OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * @param tapLocationOnScreen x and y on the screen where the circle starts
     */
    public void startAnimFromLocation(int[] tapLocationOnScreen) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Screen to view-local: a tap at 300,500 on a view whose corner is at 0,200 starts the
        // circle at 300,300.
        startX = tapLocationOnScreen[0] - location[0];
        startY = tapLocationOnScreen[1] - location[1];
        changeState(STATE_FILL_STARTED);

        // No point inside the view is farther from a corner than the diagonal, so the final circle
        // covers the view from any start.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) Math.hypot(getWidth(), getHeight()));
        animator.setDuration(FILL_TIME);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the radius for onDraw and requests a redraw.
                currentRadius = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // From here onDraw fills the whole rectangle, so the view stays filled whatever
                // the last radius was.
                changeState(STATE_FINISHED);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In STATE_NOT_STARTED nothing is drawn.
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else if (state == STATE_FILL_STARTED) {
            canvas.drawCircle(startX, startY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        // A repeated state is ignored, so the listener hears each state only once in a row.
        if (this.state == state) {
            return;
        }
        this.state = state;
        invalidate();
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(state);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }
}
