/*
 * Static helpers that start one Glide load into an ImageView, pause or resume a context's
 * requests, or clear Glide's caches. Each load takes the request manager from the view's context,
 * applies either the caller's options or a preset from GlideImageConfigHolder, and targets the
 * view. The convenience url methods all funnel into the three-argument url overload. These go
 * through Glide.with directly, so the GlideRequests casts in GlideApp are not involved.
 */
package com.dortaria.backhome.common.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Description :作为ImageLoader的唯一入口
 */
public class ImageLoader {

    private ImageLoader() {
    }

    /**
     * resId takes the load(Integer) path; requestOptions is passed to apply unchanged.
     */
    public static void loadImage(@NonNull ImageView imageView, @DrawableRes int resId, RequestOptions requestOptions) {
        Glide.with(imageView.getContext())
                .load(resId)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * 加载本地图片
     */
    public static void loadImage(@NonNull ImageView imageView, Uri uri, RequestOptions requestOptions) {
        Glide.with(imageView.getContext()).load(uri).apply(requestOptions)
                .into(imageView);
    }

    /**
     * 加载网络图片
     */
    public static void loadImage(@NonNull ImageView imageView, String url) {
        loadImage(imageView, url, GlideImageConfigHolder.getDefaultRequestOptions());
    }

    /**
     * 加载网络图片，显示圆形图
     */
    public static void loadImageCircle(@NonNull ImageView imageView, String url) {
        loadImage(imageView, url, GlideImageConfigHolder.getCircleRequestOptions());
    }

    /**
     * 加载网络图片，显示圆角图
     */
    public static void loadImageRoundRect(@NonNull ImageView imageView, String url, int radius) {
        loadImage(imageView, url, GlideImageConfigHolder.getRoundRectangleConfig(radius));
    }

    /**
     * 加载网络图片，指定RequestOptions
     */
    public static void loadImage(@NonNull ImageView imageView, String url, RequestOptions requestOptions) {
        // A null url would otherwise reach load(String) as null; swapping it first makes null and
        // empty urls behave alike.
        if (url == null) {
            url = "";
        }
        // As in the resId and Uri overloads, the options apply to this single request only, not
        // to later loads through the same manager.
        Glide.with(imageView.getContext()).load(url).apply(requestOptions).into(imageView);
    }

    /**
     * 加载网络图片，指定RequestOptions和RequestListener
     */
    public static void loadImage(@NonNull ImageView imageView, String url, RequestOptions requestOptions, RequestListener<Drawable> requestListener) {
        if (url == null) {
            url = "";
        }
        // Options and listener both apply to this request only.
        Glide.with(imageView.getContext()).load(url).apply(requestOptions).listener(requestListener).into(imageView);
    }

    public static void clearDiskCache(Context context) {
        // In Glide, clearDiskCache does file I/O and must run off the main thread, while
        // clearMemory below must run on it.
        Glide.get(context).clearDiskCache();
    }

    public static void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    public static void resumeRequest(Context context, boolean includeDescendants) {
        // includeDescendants also covers the request managers of child fragments under the one for
        // this context.
        if (includeDescendants) {
            Glide.with(context).resumeRequestsRecursive();
        } else {
            Glide.with(context).resumeRequests();
        }
    }

    public static void pauseRequest(Context context, boolean includeDescendants) {
        // Paused requests wait until resumeRequest runs for the same context.
        if (includeDescendants) {
            Glide.with(context).pauseRequestsRecursive();
        } else {
            Glide.with(context).pauseRequests();
        }
    }

}
