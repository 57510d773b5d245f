/*
 * Shows a swipeable series of full-screen intro images and, when the user leaves the last one,
 * records that the guide was seen and opens the next screen. initViews decodes each image resource
 * into a bitmap, wraps it in an ImageView and gives the fixed list of views to a pager adapter.
 * onDestroy recycles those same bitmaps. Tapping the last page or swiping forward from it both end
 * in finishGuide. finishGuide clears the "is_guide" preference that SplashActivity checks, then
 * opens MainActivity when the caller said the user is logged in and LoginActivity otherwise.
 */
package com.dortaria.backhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortaria.backhome.myself.activity.LoginActivity;
import com.dortaria.backhome.util.SPUtil;
import com.dortaria.backhome.widget.GuideViewPager;
import com.dortaria.frame.androidframe.base.MyActivityManager;
import com.dpower.st.owner.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 应用第一次使用的功能介绍页
 * <p>
 * 已登录：MainActivity
 * 未登陆：LoginActivity
 */

public class StartGuideActivity extends Activity {
    private static final String TAG = "StartGuideActivity";
    /**
     * Array order is page order, and its length sets which index counts as the last page.
     */
    private final int[] guideImages = new int[]{
            R.mipmap.guide_2_01,
            R.mipmap.guide_2_02,
            R.mipmap.guide_2_03};
    private final List<View> guideViews = new ArrayList<>();
    /**
     * Updated only when a scroll settles, so during a swipe it still holds the page the swipe
     * started from.
     */
    private int currentPosition = 0;
    private final List<Bitmap> bitmaps = new ArrayList<>(guideImages.length);
    private MyPagerAdapter pagerAdapter;
    private GuideViewPager guideViewPager;
    private MyActivityManager activityManager;
    private boolean fromLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityManager = MyActivityManager.getInstance();
        activityManager.pushActivity(this);
        // Carries the caller's logged-in state, not where the guide was opened from.
        fromLogin = getIntent().getBooleanExtra("is_login", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_guide);
        initViews();
    }

    public void initViews() {
        guideViewPager = findViewById(R.id.vp_guide);
        guideViewPager.setOnClickGuideViewListener(position -> {
            //点击最后一个图片，结束引导页
            if (position >= guideImages.length - 1) {
                finishGuide();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // All pages are decoded up front and stay in memory until onDestroy recycles them.
        for (int imageResId : guideImages) {
            Bitmap bp = loadBitmap(this, imageResId);
            bitmaps.add(bp);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(bp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            guideViews.add(imageView);
        }

        pagerAdapter = new MyPagerAdapter();
        guideViewPager.setAdapter(pagerAdapter);
        guideViewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the bitmap pixels right away; each bitmap is checked first so one
        // already recycled or null is skipped.
        int size = bitmaps.size();
        for (int i = 0; i < size; i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                    Timber.tag(TAG).e(e);
                }
            }
        }
        super.onDestroy();
        activityManager.removeActivity(this);
    }

    //可以设置图片加载配置从而优化内存
    public static Bitmap loadBitmap(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four and drops alpha, halving memory for
        // these opaque images.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resourceId);
        // The stream is closed after decoding; a failure to close is only printed and the decoded
        // bitmap is still returned.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // On the last page (index 2) a forward swipe cannot move, so the pager settles
                // with currentPosition still 2 and, when isNext() is true, the guide ends.
                // Arriving at page 2 from page 1 instead takes the else branch and only records 2.
                if (guideViewPager.isNext() && currentPosition == pagerAdapter.getCount() - 1) {
                    finishGuide();
                } else {
                    currentPosition = guideViewPager.getCurrentItem();
                }
            }
        }
    };

    private void finishGuide() {
        // Written before leaving so the next launch skips the guide.
        SPUtil.put(this, "is_guide", false);
        if (fromLogin) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            // A user who is not logged in gets a fresh task: every tracked activity is finished
            // before login opens.
            MyActivityManager.getInstance().finishAllActivities();
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    public static void startGuide(Context context, boolean isLogin) {
        Intent intent = new Intent(context, StartGuideActivity.class);
        // Same key that onCreate reads.
        intent.putExtra("is_login", isLogin);
        context.startActivity(intent);
    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per decoded image, so the count matches guideImages.
            return guideViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Views are created once and reused; destroying a page only detaches it, and
            // instantiateItem attaches the same instance again.
            container.removeView(guideViews.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(guideViews.get(position));
            return guideViews.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // The default keeps every page in place, which fits the fixed view list.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
