/*
 * Offers an initScreen hook that stores nothing and does no work when called.
 */
package cn.xm.djs.utils;

import android.app.Activity;

/**
 * 屏幕信息; 应用里没有读取屏幕尺寸的地方, 所以什么也不保存
 */
public class ScreenUtils {

    public static void initScreen(Activity activity) {
    }
}
