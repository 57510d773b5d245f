/*
 * Fragment that shows one web page in a WebView inside a SwipeRefreshLayout and reports page
 * events to an optional WebViewEventListener. newInstance stores the WebViewParameter in the
 * fragment's arguments and onCreate reads it back. onViewCreated configures the WebView, wires
 * pull-to-refresh and downloads, then loads parameter.url. Link clicks and downloads go to the
 * listener first; other links load in this same WebView, and other downloads are handed to another
 * app. The host calls resume, pause and destroy to pass its lifecycle on to the WebView.
 */
package com.dortaria.backhome.common.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortaria.backhome.fragment.BaseFragment;
import com.dpower.st.owner.R;

public class WebViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DownloadListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    private WebViewParameter parameter;

    /**
     * Null until the host calls setWebViewEventListener, so every callback below checks it first.
     */
    private WebViewEventListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Both checks fail fast when the fragment has no parameter, as happens when it is not
        // created through newInstance.
        if (arguments == null) {
            throw new IllegalArgumentException("you must give the parameters");
        }
        parameter = (WebViewParameter) arguments.getSerializable("parameter");
        if (parameter == null) {
            throw new IllegalArgumentException("you must give the parameters");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // The page loads only after the clients and listeners are attached, so the first load
        // already reports progress, title and link clicks.
        webView.loadUrl(parameter.url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(com.dortaria.base.zbar.R.color.colorPrimary,
                com.dortaria.base.zbar.R.color.colorAccent,
                com.dortaria.base.zbar.R.color.colorPrimaryDark);

        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // setMediaPlaybackRequiresUserGesture exists from API 17, and below that level the call is
        // skipped.
        if (parameter.allowAutoStartPlayMedia && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (listener != null) {
                    listener.onProgressChange(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 回调判断是否需要拦截
                if (listener != null && listener.shouldOverrideUrlLoading(url)) {
                    // The listener took the link, so the WebView does nothing more with it.
                    return true;
                }
                // Loading the link here and returning true means the WebView's own default
                // navigation is skipped for it.
                view.loadUrl(url);
                // 如果不需要其他对点击链接事件的处理返回true
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the pull-to-refresh spinner started by onRefresh once the reloaded page
                // finishes.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
            }
        });
    }

    private void initListeners() {
        // With reloadable off, the swipe gesture is disabled and no refresh listener is kept.
        if (parameter.reloadable) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(this);
        } else {
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setOnRefreshListener(null);
        }

        webView.setDownloadListener(this);
    }

    @Override
    public void onRefresh() {
        // The spinner is set here so it also shows when onRefresh is called directly, and
        // onPageFinished clears it.
        swipeRefreshLayout.setRefreshing(true);
        webView.reload();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A listener that returns true has handled the download itself.
        if (listener != null && listener.onDownload(url, userAgent, contentDisposition, mimetype, contentLength)) {
            return;
        }
        // Otherwise the URL goes to any app that can open it as a browsable link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app opens this link, so the download is not started.
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void back() {
        // Guarded so that back and forward do nothing at the ends of the history.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void forward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void resume() {
        // webView is null until onViewCreated runs, so lifecycle calls from the host before then
        // do nothing.
        if (webView != null) {
            webView.onResume();
        }
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void destroy() {
        if (webView != null) {
            webView.destroy();
        }
    }

    public void setWebViewEventListener(WebViewEventListener listener) {
        this.listener = listener;
    }

    /**
     * The key parameter must match the one read in onCreate.
     */
    public static WebViewFragment newInstance(WebViewParameter parameter) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("parameter", parameter);
        fragment.setArguments(bundle);
        return fragment;
    }
}
