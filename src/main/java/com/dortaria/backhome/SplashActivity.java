/*
 * Shows the splash screen, may show an advertisement image over it, and then routes to the guide,
 * main, identity-auth or login screen. onCreate reads the stored token and area id. loadAdv then
 * starts background requests for the advert and the user details and schedules showAdv for three
 * seconds later. showAdv displays the advert only if its data has already arrived, and in that
 * case starts a four-second skip countdown. Otherwise it moves on at once. gotoNextPage is the
 * single exit to the next screen, reached from the countdown, the skip label, a failed or absent
 * advert. Tapping a displayed advert instead leaves for AdvActivity.
 */
package com.dortaria.backhome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaria.backhome.adv.AdvActivity;
import com.dortaria.backhome.adv.api.AdvApi;
import com.dortaria.backhome.adv.api.result.AdvResponse;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.application.UserInfoHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.common.web.WebViewParameter;
import com.dortaria.backhome.myself.activity.IdentityAuthActivity;
import com.dortaria.backhome.myself.activity.LoginActivity;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.util.SPUtil;
import com.dortaria.backhome.util.UserUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dpower.st.owner.R;

import timber.log.Timber;

/**
 * 欢迎页
 */
public class SplashActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SplashActivity";
    private ImageView splashImage;
    private TextView advIdentifierView;
    private TextView skipView;
    private Handler handler;
    private CountDownTimer skipTimer;
    private String userToken;
    private String selectedAreaId;
    private AdvResponse.DataBean advData;
    /**
     * Set only once the advert image is drawn; clicks on the image do nothing before that.
     */
    private boolean advLoaded;//广告页是否已经加载
    /**
     * Kept as a field so onDestroy can remove this exact pending runnable.
     */
    private Runnable showAdvRunnable = this::showAdv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler = new Handler();
        // Counts four seconds in one-second ticks. onTick uses integer division, so 3990 ms left
        // shows the skip text followed by 3.
        skipTimer = new CountDownTimer(4000, 1000) {
            String skipText = getString(R.string.adv_skip);

            @Override
            public void onTick(long millisUntilFinished) {
                String second = String.valueOf(millisUntilFinished / 1000);
                skipView.setText(TextUtils.concat(skipText, " ", second));
            }

            @Override
            public void onFinish() {
                gotoNextPage();
            }
        };
        userToken = UserUtil.getUserToken();
        selectedAreaId = UserUtil.getSelectedAreaId();

        initViews();
        bindClickListeners();

        loadAdv();
    }

    private void initViews() {
        splashImage = findViewById(R.id.iv_splash);
        advIdentifierView = findViewById(R.id.tv_adv_identifier);
        skipView = findViewById(R.id.tv_skip);
        skipView.setOnClickListener(this);
    }

    private void bindClickListeners() {
        splashImage.setOnClickListener(this);
    }

    private void loadAdv() {
        // The advert request needs both a token and a selected area; user details need only the
        // token.
        if (!TextUtils.isEmpty(userToken) && !TextUtils.isEmpty(selectedAreaId)) {
            RetrofitManager.getInstance().get(AdvApi.class)
                    .getAdverts(selectedAreaId, GlobalTokenHolder.getToken())
                    .map(ResponseHandler::handleResponse)
                    .compose(RxUtil.compose(this))
                    .subscribe(data -> {
                        // The response arrives asynchronously. Only data that is already here when
                        // showAdv runs three seconds after start gets displayed.
                        advData = data;
                        // Preloading the image into Glide's cache lets showAdv draw it quickly
                        // later.
                        if (advData != null && advData.img_url != null) {
                            //预加载图片
                            Glide.with(this).load(advData.img_url).preload();
                        }
                    }, throwable -> Timber.tag(TAG).e(throwable));
        }
        if (!TextUtils.isEmpty(userToken)) {
            fetchUserInfo();
        }
        // The splash lasts three seconds whatever the state of the two requests.
        handler.postDelayed(showAdvRunnable, 3000);
    }

    private void showAdv() {
        if (advData != null) {
            skipView.setVisibility(View.VISIBLE);
            advIdentifierView.setVisibility(View.VISIBLE);

            Glide.with(this).applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .load(advData.img_url)
                    .transition(new DrawableTransitionOptions().crossFade(500))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The countdown starts only after the image is visible, so the four
                            // seconds are counted from when the advert appears.
                            advLoaded = true;
                            splashImage.setImageDrawable(resource);

                            skipTimer.start();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A failed image load skips the advert and continues to the next
                            // screen.
                            gotoNextPage();
                        }
                    });
        } else {
            gotoNextPage();//当前没可用的广告
        }
    }

    private void gotoNextPage() {
        // "is_guide" defaults to true, so a fresh install goes to the guide until
        // StartGuideActivity stores false.
        boolean isLogin = !TextUtils.isEmpty(userToken);
        boolean isGuide = (boolean) SPUtil.get(this, "is_guide", true);
        if (isGuide) {
            StartGuideActivity.startGuide(this, isLogin);
        } else if (isLogin) {
            // A logged-in user who has not passed the check is sent to identity authentication
            // instead of the main screen.
            if (UserUtil.isUserChecked()) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, IdentityAuthActivity.class));
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishing here keeps the splash out of the back stack.
        finish();
    }

    private void fetchUserInfo() {
        RetrofitManager.getInstance()
                .get(UserApi.class)
                .getUserDetail(GlobalTokenHolder.getToken())
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(this))
                .subscribe(userInfo -> {
                    // The fetched user is stored three ways: as JSON, with the time of this
                    // update, and as the current in-memory user.
                    UserUtil.saveUserInfoJSON(userInfo);
                    UserUtil.saveUserInfoLastUpdateTimestamp(System.currentTimeMillis());
                    UserInfoHolder.setCurrentUser(userInfo);
                }, throwable -> Timber.tag(TAG).e(throwable));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave the splash with the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == splashImage) {
            if (advLoaded && advData != null) {
                WebViewParameter parameter = new WebViewParameter();
                parameter.url = advData.url;
                parameter.reloadable = false;
                parameter.showProgress = false;
                parameter.canHistoryGoBackOrForward = true;
                parameter.showWebPageTitle = true;
                AdvActivity.start(this, parameter);
                // The splash closes behind the advert page; onDestroy then cancels the countdown.
                finish();
            }
        } else if (v == skipView) {
            // The countdown would open the next page a second time when it ends.
            skipTimer.cancel();
            gotoNextPage();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and removing the delayed runnable stops either from opening the
        // next page after this screen is gone.
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        handler.removeCallbacks(showAdvRunnable);
        super.onDestroy();
    }
}
