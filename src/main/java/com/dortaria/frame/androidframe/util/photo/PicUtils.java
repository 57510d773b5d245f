/*
 * Decodes an image file at a reduced size in two passes. The first pass reads only the dimensions,
 * calculateInSampleSize picks a power-of-two divisor from them, and the second pass decodes the
 * pixels at that divisor.
 */
package com.dortaria.frame.androidframe.util.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Picture decoding helpers.
 */
public class PicUtils {

    /**
     * Decodes the file scaled down by a power of two so that it is not much larger than reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels, so its return value is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power of two that keeps both sides at least as large as the requested ones.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // The loop doubles only while the halved size still meets both requests. For example, a
        // 4000x3000 file with a 1000x750 request gives 2 (2000x1500 fits), then 4 (1000x750 fits),
        // then stops at 8 because 500 < 1000, so the result is 4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
