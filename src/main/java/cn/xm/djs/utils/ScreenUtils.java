package cn.xm.djs.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public class ScreenUtils {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    public static void initScreen(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        density = metric.density;
    }
}
