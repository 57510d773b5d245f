/*
 * Checks the avatar crop flow end to end. A 1200 by 900 JPEG is written to the cache dir, then
 * ImageCropHelper.startCropAvatar starts ImageCropActivity for a result with circle mode and an
 * 800 by 800 maximum. That activity is built from the recorded intent and confirmed. Its result is
 * turned into a Uri by ImageCropHelper.onActivityResult and into a path by MediaUtil.getPath, and
 * the decoded output must be square at the maximum size.
 */
package com.dortaria.backhome.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.dortaria.backhome.common.ImageCropActivity;
import com.dpower.st.owner.R;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageCropHelperTest {

    @Test
    public void avatarCropReturnsASquarePictureWithinTheMaxSize() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        File picture = new File(caller.getCacheDir(), "photo.jpg");
        // The source is 4:3, so an 800 by 800 output shows that the crop both squared and scaled
        // the picture.
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // Request code 7 must come back unchanged on the recorded start.
        ImageCropHelper.startCropAvatar(caller, picture.getPath(), ImageCropHelper.ImageCropParamsBuilder.create()
                .compressQuality(90).cropMode(CropImageView.CropMode.CIRCLE).outputMaxSize(800, 800).build(), 7);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);

        // Built from the recorded intent so the crop screen receives the same path and parameters.
        ActivityController<ImageCropActivity> controller = Robolectric.buildActivity(ImageCropActivity.class, started.intent).setup();
        ImageCropActivity cropActivity = controller.get();
        // The right button confirms the crop, which finishes the activity with a result.
        cropActivity.findViewById(R.id.btn_right).performClick();

        assertTrue(cropActivity.isFinishing());
        Intent result = shadowOf(cropActivity).getResultIntent();
        // Converts the result code and intent into the Uri of the cropped file.
        Uri uri = ImageCropHelper.onActivityResult(shadowOf(cropActivity).getResultCode(), result);
        String path = MediaUtil.getPath(cropActivity, uri);
        Bitmap cropped = BitmapFactory.decodeFile(path);
        // 800 matches outputMaxSize for both sides.
        assertEquals(800, cropped.getWidth());
        assertEquals(800, cropped.getHeight());
    }
}
