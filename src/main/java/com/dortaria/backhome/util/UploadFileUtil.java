/*
 * Prepares local image files and uploads them as multipart requests through the app's Retrofit
 * upload service, authenticated with the global token. Each upload sends the file in a "file" part
 * plus a "dir" text part naming the server folder, and returns the service's Observable for the
 * caller to subscribe to. compressImage and getSmallBitmap shrink images to about 1024 px;
 * compressImage writes its copy into the directory getDiskCacheDir picks.
 */
package com.dortaria.backhome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortaria.backhome.application.ContextHolder;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.api.UploadApiService;
import com.dortaria.backhome.common.network.api.result.UploadResponse;
import com.dortaria.frame.androidframe.util.photo.PicUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

public class UploadFileUtil {

    private static final String TAG = "UploadFileUtil";

    public static Observable<UploadResponse> uploadAvatar(String avatarPath) {
        // The file is not read here; the request body reads it when the request is written, so the
        // path must still exist then.
        File file = new File(avatarPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // A null media type sends the folder name as a bare text part.
        RequestBody dirBody = RequestBody.create(null, "avatar");
        Map<String, RequestBody> maps = new HashMap<>(1);
        maps.put("dir", dirBody);
        return RetrofitManager.getInstance().get(UploadApiService.class)
                .uploadAvatar(GlobalTokenHolder.getToken(), body, maps);
    }

    /**
     * Uses the same endpoint as uploadAvatar, but with the "images" folder and a unique name:
     * photo.jpg sent at millisecond time 123 is named image_123_photo.jpg.
     */
    public static Observable<UploadResponse> uploadImage(String imagePath) {
        File file = new File(imagePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        String prefix = "image_";
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", prefix + System.currentTimeMillis() + "_" + file.getName(), requestFile);
        RequestBody dirBody = RequestBody.create(null, "images");
        Map<String, RequestBody> maps = new HashMap<>(1);
        maps.put("dir", dirBody);
        return RetrofitManager.getInstance().get(UploadApiService.class)
                .uploadAvatar(GlobalTokenHolder.getToken(), body, maps);
    }


    /**
     * quality is passed to Bitmap.compress as JPEG quality (0-100), not a size. The image is
     * decoded down to about 1024x1024, rotated by its stored degree, and written to the cache as
     * bak_<name>, replacing any earlier copy. Returns null if writing fails.
     */
    public static File compressImage(String filePath, int quality) {
        File targetFile = new File(filePath);
        File cacheDir = getDiskCacheDir();
        File tmpFile = new File(cacheDir, "bak_" + targetFile.getName());
        FileOutputStream fileOutputStream = null;
        Bitmap bitmap = PicUtils.decodeSampledBitmap(filePath, 1024, 1024);
        int degree = ImageCropHelper.readPictureDegree(filePath);
        if (degree != 0) {
            bitmap = ImageCropHelper.rotateBitmap(degree, bitmap);
        }
        try {
            // An existing copy is deleted first; the FileOutputStream below creates the file again
            // in either case.
            if (!tmpFile.exists()) {
                tmpFile.getParentFile().mkdirs();
                tmpFile.createNewFile();
            } else {
                tmpFile.delete();
            }

            fileOutputStream = new FileOutputStream(tmpFile);
            // If decoding gave null, compress throws here and the catch makes the method return
            // null, as for any write failure.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            fileOutputStream.flush();
            return tmpFile;
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "compressImage: ");
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }


    /**
     * Decodes in two passes: the first reads only the dimensions, which set a sample size for a
     * 1024 x 1024 target, and the second decodes the reduced bitmap. Returns null if the file
     * cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = PicUtils.calculateInSampleSize(options, 1024, 1024);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }


    /**
     * Package-private; picks the external cache when the SD card check passes and the internal
     * cache otherwise.
     */
    static File getDiskCacheDir() {
        File cacheDir;

        // 判断sd卡是否挂载
        if (SDCardUtil.isSDCardEnable()) {
            cacheDir = ContextHolder.getContext().getExternalCacheDir();
        } else { // 使用内部存储
            cacheDir = ContextHolder.getContext().getCacheDir();
        }

        return cacheDir;
    }

}
