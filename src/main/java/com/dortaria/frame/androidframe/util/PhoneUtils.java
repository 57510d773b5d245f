/*
 * Reads the app's versionName from PackageManager using the context's own package name.
 */
package com.dortaria.frame.androidframe.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device and package information.
 */
public class PhoneUtils {

    /**
     * The app's versionName from the manifest, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is turned into an empty string, so callers never see the
            // exception.
            return "";
        }
    }
}
