/*
 * Draws a horizontal row of star images for a rating, using full, half and empty icons. Settings
 * come from XML attributes when present, otherwise from the defaults. Every constructor runs init
 * and then handleStarRating. Every setter stores its value and rebuilds all star views, so
 * changing several settings rebuilds the row once per call.
 */
package com.dortaria.backhome.household.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortaria.backhome.util.DensityUtil;
import com.dpower.st.owner.R;

/**
 * 星级评分条
 */
public class FoodRatingStarBar extends LinearLayout {

    private static final int DEFAULT_STAR_SIZE_DP = 8;
    private static final int DEFAULT_STAR_MARGIN_DP = 1;
    private static final int DEFAULT_STAR_NUM = 5;

    //星星图标资源id
    private static final int DEFAULT_FULL_STAR_DRAWABLE = R.mipmap.icon_star_full;
    private static final int DEFAULT_HALF_STAR_DRAWABLE = R.mipmap.icon_star_half;
    private static final int DEFAULT_EMPTY_STAR_DRAWABLE = R.mipmap.icon_star_none;
    private static final boolean DEFAULT_ALLOW_HALF_STAR = true;

    /**
     * 星星数量
     */
    private int starNum;

    /**
     * 星星间隔px
     */
    private int starMargin;

    /**
     * 星星大小px
     */
    private int starSize;

    /**
     * 满星图标
     */
    @DrawableRes
    private int fullStarDrawable;

    /**
     * 半星图标
     */
    @DrawableRes
    private int halfStarDrawable;

    /**
     * 无星图标
     */
    @DrawableRes
    private int emptyStarDrawable;


    /**
     * 是否允许半星
     */
    private boolean allowHalfStar;

    /**
     * 评分等级
     */
    private float rating;

    public FoodRatingStarBar(Context context) {
        super(context);
        init(context, null);
        handleStarRating();
    }

    public FoodRatingStarBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        handleStarRating();
    }

    public FoodRatingStarBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        handleStarRating();
    }

    /**
     * 初始化参数
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            // getDimension returns pixels, so the dp defaults are converted with dp2px before
            // being used as fallbacks.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FoodRatingStarBar);
            starNum = typedArray.getInt(R.styleable.FoodRatingStarBar_star_num, DEFAULT_STAR_NUM);
            rating = typedArray.getFloat(R.styleable.FoodRatingStarBar_rating, 0f);
            starMargin = (int) typedArray.getDimension(R.styleable.FoodRatingStarBar_star_margin, DensityUtil.dp2px(context, DEFAULT_STAR_MARGIN_DP));
            allowHalfStar = typedArray.getBoolean(R.styleable.FoodRatingStarBar_allow_half_star, DEFAULT_ALLOW_HALF_STAR);
            starSize = (int) typedArray.getDimension(R.styleable.FoodRatingStarBar_star_size, DensityUtil.dp2px(context, DEFAULT_STAR_SIZE_DP));
            fullStarDrawable = typedArray.getResourceId(R.styleable.FoodRatingStarBar_full_star, DEFAULT_FULL_STAR_DRAWABLE);
            halfStarDrawable = typedArray.getResourceId(R.styleable.FoodRatingStarBar_half_star, DEFAULT_HALF_STAR_DRAWABLE);
            emptyStarDrawable = typedArray.getResourceId(R.styleable.FoodRatingStarBar_empty_star, DEFAULT_EMPTY_STAR_DRAWABLE);
            typedArray.recycle();
        } else {
            starNum = DEFAULT_STAR_NUM;
            rating = 0f;
            starMargin = DensityUtil.dp2px(context, DEFAULT_STAR_MARGIN_DP);
            allowHalfStar = DEFAULT_ALLOW_HALF_STAR;
            starSize = DensityUtil.dp2px(context, DEFAULT_STAR_SIZE_DP);
            fullStarDrawable = DEFAULT_FULL_STAR_DRAWABLE;
            halfStarDrawable = DEFAULT_HALF_STAR_DRAWABLE;
            emptyStarDrawable = DEFAULT_EMPTY_STAR_DRAWABLE;
        }
    }

    /**
     * 处理星星等级，星星绘制
     */
    private void handleStarRating() {
        // A zero or negative star count or size throws, from constructors and setters alike.
        // Rating and margin are clamped instead: rating to 0..starNum, margin to at least 0.
        if (starNum <= 0)
            throw new IllegalArgumentException("starNum must be greater than 0");
        if (starSize <= 0)
            throw new IllegalArgumentException("starSize must be greater than 0");
        // The clamp changes the stored field: after setStarNum(3) a rating of 4.5 becomes 3, and
        // raising starNum later does not bring back 4.5.
        if (rating > starNum) rating = starNum;
        if (rating < 0f) rating = 0f;
        if (starMargin < 0) starMargin = 0;

        /**
         * 绘制重置
         */
        removeAllViews();
        for (int i = 0; i < starNum; i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(starSize, starSize);
            // The margin goes only between stars, so the row has no leading gap.
            if (i > 0) layoutParams.leftMargin = starMargin;
            imageView.setLayoutParams(layoutParams);
            if (allowHalfStar) {
                // In half-star mode a rating of 3.7 gives full stars for i 0 to 2 and a half star
                // for i=3 (0.7 ≥ 0.5). i=4 is empty (−0.3). With 3.4, i=3 gets 0.4 and is empty.
                if (rating - i >= 1f) {
                    imageView.setImageResource(fullStarDrawable);
                } else if (rating - i >= 0.5f) {
                    imageView.setImageResource(halfStarDrawable);
                } else {
                    imageView.setImageResource(emptyStarDrawable);
                }
            } else {
                // Without half stars the rating is rounded half up by truncation after adding 0.5:
                // 3.5 gives 4 full stars and 3.4 gives 3.
                int roundRating = (int) (rating + 0.5f);
                if (roundRating >= i + 1) {
                    imageView.setImageResource(fullStarDrawable);
                } else {
                    imageView.setImageResource(emptyStarDrawable);
                }
            }
            addView(imageView);
        }
    }

    /**
     * Each setter triggers a full rebuild through handleStarRating, so the invalid values checked
     * there throw here too.
     */
    public void setStarNum(int starNum) {
        this.starNum = starNum;
        handleStarRating();
    }

    public void setRating(float rating) {
        this.rating = rating;
        handleStarRating();
    }

    public void setStarMargin(int starMargin) {
        this.starMargin = starMargin;
        handleStarRating();
    }

    public void setAllowHalfStar(boolean allowHalfStar) {
        this.allowHalfStar = allowHalfStar;
        handleStarRating();
    }

    public void setStarSize(int starSize) {
        this.starSize = starSize;
        handleStarRating();
    }

    public void setFullStarDrawable(@DrawableRes int fullStarDrawable) {
        this.fullStarDrawable = fullStarDrawable;
        handleStarRating();
    }

    public void setEmptyStarDrawable(@DrawableRes int emptyStarDrawable) {
        this.emptyStarDrawable = emptyStarDrawable;
        handleStarRating();
    }

    public void setHalfStarDrawable(@DrawableRes int halfStarDrawable) {
        this.halfStarDrawable = halfStarDrawable;
        handleStarRating();
    }
}
