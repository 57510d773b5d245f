package com.dortaria.backhome.household;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppFragmentActivity;
import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.ImagePagerActivity;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.common.web.WebViewEventListener;
import com.dortaria.backhome.common.web.WebViewFragment;
import com.dortaria.backhome.common.web.WebViewParameter;
import com.dortaria.backhome.household.api.HouseholdApi;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.IntentUtil;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;

import java.util.ArrayList;

import timber.log.Timber;

public class HouseDecorationDetailActivity extends BaseAppFragmentActivity implements WebViewEventListener {

    private static final String TAG = "HouseDecorationDetail";

    private TextView titleView;
    private ProgressBar progressBar;

    /**
     * Null until loadUrl runs, which is why every callback checks it first.
     */
    private WebViewParameter webViewParameter;

    private String roomId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_house_decoration_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Validated before super.onCreate, so a missing room id aborts before the layout is set.
        roomId = getIntent().getStringExtra("room_id");
        if (TextUtils.isEmpty(roomId)) {
            throw new IllegalArgumentException("roomId cannot be null or empty");
        }
        super.onCreate(savedInstanceState);
        setupViews();
        loadDecorationInfo();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.home_decoration_detail_title));
        titleView = findViewById(com.dortaria.base.zbar.R.id.tv_title);

        progressBar = findViewById(R.id.pb_progress);
        progressBar.setMax(100);
        // Hidden from the start; with showProgress set false in loadUrl it is never shown.
        progressBar.setVisibility(View.GONE);

        findViewById(R.id.fl_prize_draw).setOnClickListener(this);
    }

    @SuppressLint("CheckResult")
    private void loadDecorationInfo() {
        LoadDialog.show(this);
        RetrofitManager.getInstance()
                .get(HouseholdApi.class)
                .getDecorationDescription()
                .compose(RxUtil.compose(this))
                .map(ResponseHandler::handleResponse)
                .subscribe(result -> {
                    LoadDialog.dismiss();
                    // A null result or an empty url leaves the page blank without any message.
                    if (result != null && !TextUtils.isEmpty(result.url)) {
                        loadUrl(result.url);
                    }
                }, error -> {
                    Timber.tag(TAG).e(error);
                    LoadDialog.dismiss();

                    showShortToast(error.getMessage());
                });
    }

    private void loadUrl(String url) {
        webViewParameter = new WebViewParameter();
        webViewParameter.url = url;
        webViewParameter.reloadable = false;
        // With showProgress and showWebPageTitle false, the callbacks below leave the title alone
        // and only hide the bar in onPageStarted.
        webViewParameter.showProgress = false;
        webViewParameter.canHistoryGoBackOrForward = true;
        webViewParameter.showWebPageTitle = false;

        WebViewFragment webViewFragment = WebViewFragment.newInstance(webViewParameter);
        webViewFragment.setWebViewEventListener(this);
        // commitAllowingStateLoss avoids the IllegalStateException that commit() would throw if
        // the response arrived after the activity had saved its state.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, webViewFragment).commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // Every finish() call starts MainActivity before closing, so leaving this screen lands on
        // the main screen.
        startActivity(new Intent(HouseDecorationDetailActivity.this,
                MainActivity.class));
        super.finish();
    }

    @Override
    public void onProgressChange(int progress) {
        if (webViewParameter != null && webViewParameter.showProgress) {
            // The animated setProgress overload exists only from API 24 (N).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        if (webViewParameter != null && webViewParameter.showWebPageTitle) {
            titleView.setText(title);
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (webViewParameter != null && webViewParameter.showProgress) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        if (webViewParameter != null && webViewParameter.showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        if (url.startsWith("img://")) {
            final String imgPath = Uri.parse(url).getQueryParameter("url");
            if (TextUtils.isEmpty(imgPath)) {
                return true;
            }

            final ArrayList<String> img = new ArrayList<>(1);
            img.add(imgPath);

            final int iconSize = DensityUtil.dp2px(this, 40f);
            ImagePagerActivity.startImagePagerActivity(this, img, 0, new ImagePagerActivity.ImageSize(iconSize, iconSize), true);

            return true;
        } else if (url.startsWith("tel:")) {
            // Drops the four characters of 'tel:', so 'tel:123' dials 123.
            final String phone = url.substring(4);
            IntentUtil.startDial(this, phone);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_prize_draw:
                openPrizeDraw();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void openPrizeDraw() {
        // The draw status for this room is fetched first and passed to PrizeDrawActivity, which
        // opens only on success; a failure shows the error instead.
        LoadDialog.show(this);
        RetrofitManager.getInstance()
                .get(HouseholdApi.class)
                .getLuckDrawStatus(roomId, GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(this))
                .map(ResponseHandler::handleResponse)
                .subscribe(result -> {
                    LoadDialog.dismiss();
                    PrizeDrawActivity.start(this, roomId, result);
                }, error -> {
                    Timber.tag(TAG).e(error);
                    LoadDialog.dismiss();

                    showShortToast(error.getMessage());
                });
    }

    /**
     * Puts the room id under the key onCreate checks.
     */
    public static void start(Context context, String roomId) {
        final Intent intent = new Intent(context, HouseDecorationDetailActivity.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }

}
