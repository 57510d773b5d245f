/*
 * Builds three fresh RequestOptions presets that ImageLoader applies per request. All three cache
 * both source and transformed images on disk, and the circle preset loads at higher priority and
 * shows one image for both placeholder and error.
 */
package com.dortaria.backhome.common.imageloader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dpower.st.owner.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideImageConfigHolder {


    public static RequestOptions getDefaultRequestOptions() {
        return RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.mipmap.ic_placeholder)
                .error(R.mipmap.ic_error)
                .priority(Priority.NORMAL);
    }

    public static RequestOptions getCircleRequestOptions() {
        return RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .circleCrop()
                .placeholder(R.mipmap.morentouxiang)
                .error(R.mipmap.morentouxiang)
                .priority(Priority.HIGH);
    }

    /**
     * 圆角矩形
     *
     * @param rectRadius 圆角半径
     */
    public static RequestOptions getRoundRectangleConfig(int rectRadius) {
        // CenterCrop runs first so the image fills the target before RoundedCornersTransformation
        // cuts corners on the final bounds; a margin of 0 and CornerType.ALL round all four
        // corners, e.g. rectRadius 8 gives each corner a radius of 8 pixels.
        MultiTransformation transformation = new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(rectRadius, 0, RoundedCornersTransformation.CornerType.ALL));
        return RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .transform(transformation)
                .placeholder(R.mipmap.ic_placeholder)
                .error(R.mipmap.ic_error)
                .priority(Priority.NORMAL);
    }

}
