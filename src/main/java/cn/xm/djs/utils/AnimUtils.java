/*
 * Plays a short horizontal shake on a view as an input-error cue.
 */
package cn.xm.djs.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 动画工具
 */
public class AnimUtils {

    /**
     * 左右抖动, 提示输入有误
     */
    public static void shakeX(View view) {
        // Pixel offsets shrink from 25 to 6 and end at 0, so the view settles back in place after
        // 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",
                0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        animator.setDuration(500);
        animator.start();
    }
}
