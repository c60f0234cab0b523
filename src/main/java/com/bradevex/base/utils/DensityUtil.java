/*
 * Converts dp to pixels using the screen density, which is read once from the application context
 * and kept in a single shared instance.
 */
package com.bradevex.base.utils;

import android.content.Context;

public class DensityUtil {
    private static DensityUtil mDensityUtil;
    private final float density;

    private DensityUtil(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static DensityUtil getInstance(Context context) {
        if (mDensityUtil == null) {
            mDensityUtil = new DensityUtil(context.getApplicationContext());
        }
        return mDensityUtil;
    }

    public int dip2px(float dp) {
        // Rounds half up for non-negative input: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }
}
