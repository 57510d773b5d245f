/*
 * Reads screen sizes in pixels from the context's resources.
 */
package com.dortaria.backhome.util;

import android.content.Context;

/**
 * Sizes of the device's screen.
 */
public class ScreenUtil {

    /**
     * Height of the status bar in pixels, 0 if the system doesn't tell.
     */
    public static int getStatusHeight(Context context) {
        // Looks the framework dimen up by name; an id of 0 means it was not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The width comes from the current display metrics, so it follows the orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
