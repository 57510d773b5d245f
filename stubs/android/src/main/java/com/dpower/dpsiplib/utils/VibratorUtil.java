/*
 * Stand-in for the intercom SDK's com.dpower.dpsiplib.utils.VibratorUtil: vibrates while a call rings.
 */
package com.dpower.dpsiplib.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    private static Vibrator vibrator;

    /** repeat: index in pattern to repeat from, -1 for once. */
    public static synchronized void vibrate(Context context, long[] pattern, int repeat) {
        cancel();
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static synchronized void cancel() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
