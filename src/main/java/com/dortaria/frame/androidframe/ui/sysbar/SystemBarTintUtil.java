/*
 * Sets the status bar colour and the colour of its icons on an Activity's window. Each method
 * first checks the platform level and returns without doing anything on older releases. The colour
 * call also decides whether the layout passed to setContentView is inset below the bar or drawn
 * under it.
 */
package com.dortaria.frame.androidframe.ui.sysbar;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon colour.
 */
public class SystemBarTintUtil {

    /**
     * Paints the status bar. With fitSystemWindow the content starts below the bar, else it is drawn under it.
     */
    public static void setStatusBarColor(Activity activity, @ColorRes int colorId, boolean fitSystemWindow) {
        // Window.setStatusBarColor exists only from Lollipop, so older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar would be drawn instead of the colour, so that flag is cleared
        // first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window draws the bar's background only with this flag, and only then does the colour
        // set next appear.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the layout given to setContentView. Before
        // that call there is none, and only the colour changes.
        View root = content == null ? null : content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fitSystemWindow);
            // This asks for insets to be dispatched again, so the changed fitsSystemWindows takes
            // effect on the next layout pass.
            root.requestApplyInsets();
        }
    }

    /**
     * Dark status bar icons and text (for a light bar) or light ones.
     */
    public static void setStatusBarDarkFont(Activity activity, boolean darkFont) {
        // The light-status-bar flag exists only from Marshmallow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The current flags are read back so that only this one bit changes and other system UI
        // flags stay as they are.
        int flags = decor.getSystemUiVisibility();
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
