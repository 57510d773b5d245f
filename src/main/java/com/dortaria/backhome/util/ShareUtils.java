/*
 * Shares text, links and images to social platforms through the share SDK, after checking that the
 * target app is installed. Each share method first calls isAppInstall, then records the calling
 * Activity in a static weak reference. The share and auth callbacks use that reference to show a
 * loading dialog when an operation starts, and they dismiss it and show a toast on finish, error
 * or cancel. canClick is a separate time-based click throttle built on static state.
 */
package com.dortaria.backhome.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.application.ContextHolder;
import com.dortaria.backhome.widget.LoadDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;
import java.util.Map;

@NotProguard
public class ShareUtils {
    /**
     * Weak, so the static field does not keep a finished Activity alive.
     */
    private static WeakReference<Activity> ref;
    /**
     * Minimum gap in milliseconds between clicks that canClick accepts.
     */
    private static final long TIME = 1000;
    private static long lastTime = 0;
    /**
     * One listener instance serves every share call, so its toasts use the application context
     * rather than the sharing Activity.
     */
    public static UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            if (null != ref)
                LoadDialog.show(ref.get());
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            LoadDialog.dismiss();
            ToastUtil.showShort(ContextHolder.getContext(), "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LoadDialog.dismiss();
            ToastUtil.showShort(ContextHolder.getContext(), "分享错误:" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LoadDialog.dismiss();
            ToastUtil.showShort(ContextHolder.getContext(), "分享取消");
        }
    };
    /**
     * Used for the SINA authorization started in isAppInstall; like the share listener, it shows
     * the loading dialog on start and a toast on every outcome.
     */
    public static UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            if (null != ref) {
                LoadDialog.show(ref.get());
            }
            ToastUtil.showShort(ContextHolder.getContext(), "授权开始");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            LoadDialog.dismiss();
            ToastUtil.showShort(ContextHolder.getContext(), "授权成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            LoadDialog.dismiss();
            ToastUtil.showShort(ContextHolder.getContext(), "授权错误");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            LoadDialog.dismiss();
            ToastUtil.showShort(ContextHolder.getContext(), "授权取消");
        }
    };

    public static void shareText(@NonNull Activity context, @NonNull SHARE_MEDIA platform, @NonNull String text) {
        // Every share method returns silently when the check fails, because the check has already
        // shown a toast or started authorization.
        if (!isAppInstall(context, platform))
            return;
        setActivityContext(context);
        new ShareAction(context).withText(text).setPlatform(platform).setCallback(umShareListener).share();

    }

    public static void shareLink(@NonNull Activity context, @NonNull SHARE_MEDIA platform,
                                 String webLink, String title,
                                 String desc, String thumbUrl) {
        if (!isAppInstall(context, platform))
            return;
        setActivityContext(context);
        // The thumbnail is loaded from a URL or path and scaled with compressStyle SCALE;
        // shareLinkLocal differs only in loading it from a resource id.
        UMImage thumb = new UMImage(context, thumbUrl);
        thumb.compressStyle = UMImage.CompressStyle.SCALE;
        UMWeb web = new UMWeb(webLink);
        web.setTitle(title);
        web.setThumb(thumb);
        web.setDescription(desc);
        new ShareAction(context).withMedia(web).setPlatform(platform).setCallback(umShareListener).share();
    }

    public static void shareLinkLocal(@NonNull Activity context, @NonNull SHARE_MEDIA platform,
                                      String webLink, String title,
                                      String desc, int thumbResId) {
        if (!isAppInstall(context, platform))
            return;
        setActivityContext(context);
        UMImage thumb = new UMImage(context, thumbResId);
        thumb.compressStyle = UMImage.CompressStyle.SCALE;
        UMWeb web = new UMWeb(webLink);
        web.setTitle(title);
        web.setThumb(thumb);
        web.setDescription(desc);
        new ShareAction(context).withMedia(web).setPlatform(platform).setCallback(umShareListener).share();
    }

    public static void sharePictureLocal(@NonNull Activity context, @NonNull SHARE_MEDIA platform, @NonNull int picResId) {
        if (!isAppInstall(context, platform))
            return;
        setActivityContext(context);
        UMImage image = new UMImage(context, picResId);
        new ShareAction(context).withMedia(image).setPlatform(platform).setCallback(umShareListener).share();
    }

    public static void sharePicture(@NonNull Activity context, @NonNull SHARE_MEDIA platform, @NonNull String picPath) {
        if (!isAppInstall(context, platform))
            return;
        setActivityContext(context);
        UMImage image = new UMImage(context, picPath);
        new ShareAction(context).withMedia(image).setPlatform(platform).setCallback(umShareListener).share();
    }

    public static void sharePictureBitmap(@NonNull Activity context, @NonNull SHARE_MEDIA platform, @NonNull Bitmap bitmap) {
        if (!isAppInstall(context, platform))
            return;
        setActivityContext(context);
        UMImage image = new UMImage(context, bitmap);
        new ShareAction(context).withMedia(image).setPlatform(platform).setCallback(umShareListener).share();

    }

    /**
     * context must be an Activity, since it is cast. QZONE shares go through the QQ app, so QQ is
     * checked for them. For SINA without the app, an existing authorization counts as success;
     * otherwise OAuth starts and false is returned, so the share has to be requested again after
     * authorizing. Any other missing app shows a toast and gives false.
     */
    public static boolean isAppInstall(@NonNull Context context, @NonNull SHARE_MEDIA platform) {
        boolean isInstall = UMShareAPI.get(context).isInstall((Activity) context, (platform == SHARE_MEDIA.QZONE) ? SHARE_MEDIA.QQ : platform);
        if (!isInstall) {
            if (platform == SHARE_MEDIA.SINA) {
                if (UMShareAPI.get(context).isAuthorize((Activity) context, platform))
                    return true;
                UMShareAPI.get(context).doOauthVerify((Activity) context, platform, umAuthListener);
            } else {
                ToastUtil.showShort(context, "未安装" + platform);
            }
        }
        return isInstall;
    }

    /**
     * lastTime is updated even for rejected clicks, so each gap is measured from the previous tap,
     * not the last accepted one: taps at T, T+600 and T+1300 ms give true, false, false.
     */
    public static boolean canClick() {
        boolean ret = false;
        long t = System.currentTimeMillis();
        if (t - lastTime >= TIME) {
            ret = true;
        }
        lastTime = t;
        return ret;
    }

    /**
     * Clears the previous reference before replacing it, so only the latest Activity receives the
     * loading dialog.
     */
    public static void setActivityContext(@NonNull Activity activity) {
        if (null != ref)
            ref.clear();
        ref = new WeakReference<>(activity);
    }
}
