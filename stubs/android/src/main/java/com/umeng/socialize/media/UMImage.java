/*
 * Stand-in for Umeng share's com.umeng.socialize.media.UMImage: a picture to share, from a URL or
 * path, a resource or a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public enum CompressStyle {
        SCALE
    }

    /**
     * Kept but never applied here; Umeng's UMImage compresses the picture by this style.
     */
    public CompressStyle compressStyle;

    private final Object source;

    public UMImage(Context context, String urlOrPath) {
        source = urlOrPath;
    }

    public UMImage(Context context, int resId) {
        source = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        source = bitmap;
    }

    @Override
    public String toString() {
        return "UMImage(" + source + ")";
    }
}
