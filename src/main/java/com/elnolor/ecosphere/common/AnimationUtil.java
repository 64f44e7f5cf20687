/*
 * Plays fade animations from R.anim while switching a view between VISIBLE and GONE.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elnolor.ecosphere.R;

public class AnimationUtil {
    public static void setVisibleAnim(Context mContext, View v) {
        Animation anim = AnimationUtils.loadAnimation(mContext,
                R.anim.alpha_visible);
        // The view is made visible before the fade starts, so the fade-in is drawn from its first
        // frame.
        v.setVisibility(View.VISIBLE);
        v.setAnimation(anim);
        anim.startNow();
        v.setVisibility(View.VISIBLE);
    }

    public static void setGoneAnim(Context mContext, View v) {
        Animation anim = AnimationUtils.loadAnimation(mContext,
                R.anim.alpha_gone);
        v.setAnimation(anim);
        anim.startNow();
        // The view is set to GONE in the same call that starts the fade, without waiting for the
        // fade to end.
        v.setVisibility(View.GONE);
    }

    public static void showPicture(Context mContext, View point, View v) {
    }

    public static void dissPicture(Context mContext, View point, View v) {
    }
}
