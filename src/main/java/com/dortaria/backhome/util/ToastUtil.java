/*
 * Thin static wrappers that create and immediately show an Android Toast, with the message given
 * as text or a string resource id and a short, long or caller-chosen duration.
 */
package com.dortaria.backhome.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast相关工具类
 */

public class ToastUtil {
    /**
     * Throws so that even reflective instantiation fails; the class has only static methods.
     */
    private ToastUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int overloads treat the argument as a string resource id, not as a number to print; an
     * id that does not resolve throws Resources.NotFoundException.
     */
    public static void showShort(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, int message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
