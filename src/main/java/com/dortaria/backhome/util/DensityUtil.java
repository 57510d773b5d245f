/*
 * Multiplies dp by the screen density and rounds to the nearest pixel: for example, 10dp at
 * density 2.75 gives 27.5 + 0.5, which is 28.
 */
package com.dortaria.backhome.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the device's screen.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }
}
