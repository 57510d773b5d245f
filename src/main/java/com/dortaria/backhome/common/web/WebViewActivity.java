/*
 * Screen that hosts a WebViewFragment and drives the title bar and the progress bar from its
 * events. showActivity passes a WebViewParameter as the parameters extra; onCreate requires it,
 * then adds or reuses the fragment and registers itself as the fragment's WebViewEventListener.
 * Page events update the title and progress according to the parameter flags. Link clicks go to
 * the parameter's WebLinkClickCallback, and back, resume, pause and destroy are forwarded to the
 * fragment.
 */
package com.dortaria.backhome.common.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppFragmentActivity;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.base.zbar.R;

/**
 * 详情WebView展示页
 */
public class WebViewActivity extends BaseAppFragmentActivity implements WebViewEventListener {
    private WebViewParameter parameter;
    private TextView tvTitle;
    private ProgressBar pbProgress;
    private WebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read and checked before super.onCreate, so a missing or wrongly typed extra fails before
        // the base activity sets anything up.
        parameter = (WebViewParameter) getIntent().getSerializableExtra("parameters");
        if (parameter == null) {
            throw new IllegalArgumentException("the WebViewParameter instance cannot be null");
        }
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, "");
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        // With showWebPageTitle off, the title is fixed to customTitle and stays blank if that is
        // empty; with it on, onReceivedTitle fills the title later.
        if (!parameter.showWebPageTitle) {
            if (!TextUtils.isEmpty(parameter.customTitle)) {
                tvTitle.setText(parameter.customTitle);
            }
        }

        pbProgress = findViewById(com.dpower.st.owner.R.id.pb_progress);
        // WebChromeClient reports progress from 0 to 100, so this maximum shows it directly.
        pbProgress.setMax(100);
        if (parameter.showProgress) {
            pbProgress.setVisibility(View.VISIBLE);
        }

        // add WebView fragment; after a recreation the restored one is reused and hooked up again
        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(com.dpower.st.owner.R.id.fragment_container);
        if (webViewFragment == null) {
            webViewFragment = WebViewFragment.newInstance(parameter);
            getSupportFragmentManager().beginTransaction().add(com.dpower.st.owner.R.id.fragment_container, webViewFragment).commitAllowingStateLoss();
        }
        // Set on every creation because the listener is a plain field, which a restored fragment
        // does not keep.
        webViewFragment.setWebViewEventListener(this);
    }

    @Override
    public void onProgressChange(int progress) {
        if (parameter.showProgress) {
            // The animated setProgress overload exists only from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pbProgress.setProgress(progress, true);
            } else {
                pbProgress.setProgress(progress);
            }
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        if (parameter.showWebPageTitle) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (parameter.showProgress) {
            pbProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        if (parameter.showProgress) {
            pbProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // When history navigation is allowed, back first steps back through the page history and
        // leaves the screen only when no history is left.
        if (parameter.canHistoryGoBackOrForward) {
            if (webViewFragment.canGoBack()) {
                webViewFragment.back();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        webViewFragment.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webViewFragment.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webViewFragment.destroy();
        super.onDestroy();
    }

    /**
     * Return true if the host application wants to leave the current
     * WebView and handle the url itself
     */
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Without a callback, every link is left to the fragment, which loads it in the same
        // WebView.
        return parameter.webLinkClickCallback != null && parameter.webLinkClickCallback.onHandleLink(url);
    }

    public static void showActivity(Context context, WebViewParameter parameter) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The key must match the one read in onCreate.
        intent.putExtra("parameters", parameter);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return com.dpower.st.owner.R.layout.activity_web_view;
    }
}
