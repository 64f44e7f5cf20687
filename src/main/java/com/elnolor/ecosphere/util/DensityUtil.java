/*
 * Converts dp to whole pixels: dp times screen density, plus 0.5, truncated.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
