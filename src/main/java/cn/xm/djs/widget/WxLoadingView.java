/*
 * Animates a three-dot loading indicator. A background thread, started on attach, moves an index
 * through 0, 1, 2 every 300 ms and asks for a redraw; onDraw paints the dot at that index white
 * and the other two dark gray. The thread is interrupted on detach, and each attach starts a new
 * one. Dot size and spacing come from dimension resources read in init, and the centre point comes
 * from the measured size.
 */
package cn.xm.djs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.xm.djs.R;

public class WxLoadingView extends View {
    private Paint mWhitePaint;
    private Paint mGrayPaint;

    private int radius;
    private int width;
    private int height;
    private int margin;
    private int count;
    private Thread thread;

    private static final int ANIMATE_DURATION = 300;


    public WxLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        mWhitePaint = new Paint();
        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setColor(Color.WHITE);

        mGrayPaint = new Paint();
        mGrayPaint.setAntiAlias(true);
        mGrayPaint.setColor(Color.DKGRAY);

        radius = getResources().getDimensionPixelSize(R.dimen.dimen_margin_circle);
        margin = getResources().getDimensionPixelSize(R.dimen.radio_ripple_radius);

        // Starting at -1 means no dot is white until the thread's first step moves the index to 0.
        count = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dots sit at centre minus margin, centre, and centre plus margin, so margin is the
        // centre-to-centre spacing.
        canvas.drawCircle(width/2-margin, height/2, radius, count==0?mWhitePaint : mGrayPaint);
        canvas.drawCircle(width/2.0f, height/2.0f, radius, count==1?mWhitePaint : mGrayPaint);
        canvas.drawCircle(width/2+margin, height/2, radius, count==2?mWhitePaint : mGrayPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true){
                    count++;
                    count = count%3;
                    // postInvalidate is used because this loop runs off the UI thread; it
                    // schedules onDraw on the UI thread.
                    postInvalidate();
                    try {
                        Thread.sleep(ANIMATE_DURATION);
                    } catch (InterruptedException e) {
                        // interrupted when the view is detached
                        return;
                    }
                }

            }
        });
        thread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (thread != null) {
            thread.interrupt();
        }
    }

}
