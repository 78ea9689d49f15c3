/*
 * Converts dp to pixels with the context's display metrics, truncating toward zero. For example,
 * 10 dp at density 1.5 gives 15.
 */
package cn.xm.djs.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 单位转换
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }
}
