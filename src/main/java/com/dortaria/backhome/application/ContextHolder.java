/*
 * Gives code without a Context of its own the application context. getContext returns null until
 * BackHomeApplication.onCreate has called init.
 */
package com.dortaria.backhome.application;

import android.content.Context;

/**
 * Holds the application context, set once by {@link BackHomeApplication} when the process starts.
 */
public class ContextHolder {
    private static Context context;

    private ContextHolder() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    static void init(Context context) {
        // Only the application context is kept, so no activity is held after it ends.
        ContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
