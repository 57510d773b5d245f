/*
 * Crops one picture for a caller that waits for the result. The intent carries the file path, the
 * name of a CropImageView.CropMode, a JPEG quality and an optional maximum width and height.
 * onCreate loads the file, downsampled and rotated by the degree ImageCropHelper reads from it,
 * into the crop view, or finishes with RESULT_CANCELED when no path is given. The done button
 * crops, scales the result down to the maximum size, writes a JPEG to the cache folder and returns
 * its file Uri with RESULT_OK. The back icon returns RESULT_CANCELED.
 */
package com.dortaria.backhome.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.util.ImageCropHelper;
import com.dpower.st.owner.R;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crop screen that {@link ImageCropHelper} starts: shows the picture with a crop frame;
 * 完成 saves the cropped part as a JPEG in the cache folder and returns its file Uri.
 */
public class ImageCropActivity extends BaseAppActivity {
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_CROP_MODE = "crop_mode";
    public static final String EXTRA_COMPRESS_QUALITY = "compress_quality";
    public static final String EXTRA_MAX_WIDTH = "max_width";
    public static final String EXTRA_MAX_HEIGHT = "max_height";
    /** Longest side the picture is loaded at; enough for a phone screen. */
    private static final int LOAD_MAX_SIZE = 2048;

    private CropImageView cropImageView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_crop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.image_crop_title);
        Button doneButton = findViewById(R.id.btn_right);
        doneButton.setText(R.string.image_crop_done);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        cropImageView = findViewById(R.id.crop_image_view);
        // The extra must be the exact name of a CropMode constant, because valueOf matches names.
        cropImageView.setCropMode(CropImageView.CropMode.valueOf(getIntent().getStringExtra(EXTRA_CROP_MODE)));
        Bitmap bitmap = loadBitmap(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        // With a missing path the screen ends here, before the crop view gets a picture.
        if (bitmap == null) {
            showShortToast(getString(R.string.image_crop_load_failed));
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    private Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the picture's size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles until the longest side fits. A 5000x3000 picture gives
        // 5000/1=5000, then 5000/2=2500, then 5000/4=1250, so it loads at 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > LOAD_MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return ImageCropHelper.rotateBitmap(ImageCropHelper.readPictureDegree(path), bitmap);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_right:
                saveCroppedImage();
                break;
            default:
                break;
        }
    }

    private void saveCroppedImage() {
        // Both limits default to 0, which scaleToFit takes as no limit.
        Bitmap cropped = scaleToFit(cropImageView.getCroppedBitmap(),
                getIntent().getIntExtra(EXTRA_MAX_WIDTH, 0), getIntent().getIntExtra(EXTRA_MAX_HEIGHT, 0));
        if (cropped == null) {
            showShortToast(getString(R.string.image_crop_save_failed));
            return;
        }
        // The timestamp gives each save its own file in the app's cache folder.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality defaults to 90 when the caller gives none.
            cropped.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra(EXTRA_COMPRESS_QUALITY, 90), out);
        } catch (IOException e) {
            e.printStackTrace();
            showShortToast(getString(R.string.image_crop_save_failed));
            return;
        }
        setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The bitmap comes back unchanged when either limit is 0 or less, or when it already fits
        // inside both.
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0
                || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect. 4000x2000 into 1000x1000 gives min(0.25, 0.5) =
        // 0.25, so the result is 1000x500.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // After rounding, each side is kept at no less than one pixel.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
