/*
 * Shows short, long and centred toasts. Every method resolves its context through ctx, which
 * substitutes the application instance for null. show and showInCenter always use that instance.
 */
package cn.xm.djs.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cn.xm.djs.AppData;

/**
 * Toast 统一管理
 */
public class T {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(ctx(context), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(ctx(context), message, Toast.LENGTH_LONG).show();
    }

    /**
     * 警告提示, 长时间居中显示
     */
    public static void showWarn(Context context, CharSequence message) {
        Toast toast = Toast.makeText(ctx(context), message, Toast.LENGTH_LONG);
        // CENTER with zero offsets places the warning mid-screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void show(CharSequence message) {
        showShort(null, message);
    }

    public static void showInCenter(CharSequence message) {
        Toast toast = Toast.makeText(ctx(null), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // 回调中 getActivity() 可能为 null
    private static Context ctx(Context context) {
        return context != null ? context : AppData.getInstance();
    }
}
