/*
 * Stand-in for multi-image-selector's me.nereo.multi_image_selector.utils.FileProvider7: a Uri for a
 * file that other apps may be handed, through the app's FileProvider from Android 7 on (authority
 * <package>.android7.fileprovider, declared in the app's manifest).
 */
package me.nereo.multi_image_selector.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProvider7 {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
