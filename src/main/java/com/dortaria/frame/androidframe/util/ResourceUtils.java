/*
 * Loads drawables through ContextCompat.
 */
package com.dortaria.frame.androidframe.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

/**
 * Resource helper of the frame library.
 */
public class ResourceUtils {

    /**
     * ContextCompat resolves the drawable with the context's theme on every platform level.
     */
    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
