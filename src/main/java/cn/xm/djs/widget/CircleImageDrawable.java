/*
 * Paints a bitmap as a filled circle through a clamped shader. draw scales the shader so the
 * bitmap's shorter side fits the shorter side of the bounds, and places the circle at the bounds'
 * top-left corner. The intrinsic width and height both equal that shorter side.
 */
package cn.xm.djs.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn as a circle through a BitmapShader; the diameter is the bitmap's shorter side.
 */
public class CircleImageDrawable extends Drawable {
    private Paint paint;
    private BitmapShader shader;
    private Matrix matrix = new Matrix();
    private int diameter;

    public CircleImageDrawable(Bitmap bitmap) {
        diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // 按边界缩放
        float scale = Math.min(bounds.width(), bounds.height()) / (float) diameter;
        matrix.setScale(scale, scale);
        // Applied after the scale, so the shader's origin lands on the bounds' corner in canvas
        // pixels.
        matrix.postTranslate(bounds.left, bounds.top);
        shader.setLocalMatrix(matrix);
        float radius = diameter * scale / 2;
        canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return diameter;
    }

    @Override
    public int getIntrinsicHeight() {
        return diameter;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Pixels outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
