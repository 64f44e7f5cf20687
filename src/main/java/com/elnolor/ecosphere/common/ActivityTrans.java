/*
 * Static helpers that set the slide transition for an Activity switch; each pairs a slide
 * animation with R.anim.none_animation, so only the entering or the leaving screen moves. Call
 * them right after startActivity or finish, because overridePendingTransition only affects the
 * transition that has just been requested.
 */
package com.elnolor.ecosphere.common;

import android.app.Activity;

import com.elnolor.ecosphere.R;

public class ActivityTrans {

    // 右边的进入动画
    public static void rightInAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.none_animation);
    }

    // 左边的进入动画
    public static void leftInAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_left_in,
                R.anim.none_animation);
    }

    // 右边的退出动画
    public static void rightOutAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.none_animation,
                R.anim.slide_right_out);
    }

    // 左边的退出动画
    public static void leftOutAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.none_animation,
                R.anim.slide_left_out);
    }

}
