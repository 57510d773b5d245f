/*
 * Launches the crop screen for a result, passing the image path, the crop mode name, the JPEG
 * quality and the maximum output size as extras, and reads the resulting Uri back in
 * onActivityResult. Callers build an ImageCropParams with ImageCropParamsBuilder and choose a free
 * or a circle default through one of the two start methods. readPictureDegree and rotateBitmap
 * together turn a photo upright according to its EXIF orientation.
 */
package com.dortaria.backhome.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.dortaria.backhome.common.ImageCropActivity;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.IOException;

/**
 * Starts the crop screen for a picture and reads its result, and turns pictures upright.
 */
public class ImageCropHelper {

    /**
     * Crops with any frame the user draws (unless params name another mode).
     */
    public static void startCropFree(Activity activity, String imagePath, ImageCropParams params, int requestCode) {
        start(activity, imagePath, params, CropImageView.CropMode.FREE, requestCode);
    }

    /**
     * Crops a round avatar (unless params name another mode).
     */
    public static void startCropAvatar(Activity activity, String imagePath, ImageCropParams params, int requestCode) {
        start(activity, imagePath, params, CropImageView.CropMode.CIRCLE, requestCode);
    }

    private static void start(Activity activity, String imagePath, ImageCropParams params,
                              CropImageView.CropMode defaultMode, int requestCode) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(ImageCropActivity.EXTRA_IMAGE_PATH, imagePath);
        // params must not be null; a mode set in params wins over the default, and the mode is
        // sent as the name string of its enum constant.
        intent.putExtra(ImageCropActivity.EXTRA_CROP_MODE, (params.cropMode == null ? defaultMode : params.cropMode).name());
        intent.putExtra(ImageCropActivity.EXTRA_COMPRESS_QUALITY, params.compressQuality);
        intent.putExtra(ImageCropActivity.EXTRA_MAX_WIDTH, params.outputMaxWidth);
        intent.putExtra(ImageCropActivity.EXTRA_MAX_HEIGHT, params.outputMaxHeight);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The cropped picture's file Uri, or null when the crop was cancelled or failed.
     */
    public static Uri onActivityResult(int resultCode, Intent data) {
        // A cancelled result and a missing intent both give null, so callers cannot tell the two
        // apart.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getData();
    }

    /**
     * How far the camera turned the picture, from its EXIF data: 0, 90, 180 or 270 degrees.
     */
    public static int readPictureDegree(String path) {
        try {
            // A picture without an orientation tag reads as ORIENTATION_NORMAL and so gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations also fall to 0, so only plain rotations are
            // reported.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is logged and treated as upright.
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The bitmap turned clockwise by angle degrees.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap object; other angles
        // return a new bitmap and leave the old one with the caller.
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The true flag turns on filtering for a smoother result; for 90 or 270 degrees the width
        // and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static class ImageCropParams {
        /**
         * When null, the start method's default mode is used.
         */
        CropImageView.CropMode cropMode;
        /**
         * Applies when the builder's compressQuality is never called; both maximum sizes default
         * to 0.
         */
        int compressQuality = 90;
        int outputMaxWidth;
        int outputMaxHeight;
    }

    public static class ImageCropParamsBuilder {
        private final ImageCropParams params = new ImageCropParams();

        public static ImageCropParamsBuilder create() {
            return new ImageCropParamsBuilder();
        }

        /** JPEG quality of the saved picture, 0 to 100. */
        public ImageCropParamsBuilder compressQuality(int quality) {
            params.compressQuality = quality;
            return this;
        }

        public ImageCropParamsBuilder cropMode(CropImageView.CropMode cropMode) {
            params.cropMode = cropMode;
            return this;
        }

        /** The saved picture is scaled down to fit; 0 leaves it as cropped. */
        public ImageCropParamsBuilder outputMaxSize(int maxWidth, int maxHeight) {
            params.outputMaxWidth = maxWidth;
            params.outputMaxHeight = maxHeight;
            return this;
        }

        public ImageCropParams build() {
            // Returns the builder's own params object, so later builder calls still change it.
            return params;
        }
    }
}
