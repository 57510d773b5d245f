/*
 * Base of the app's screens: each subclass names its layout, and onCreate sets it as the content
 * view after the frame's own setup. The toast and loading helpers pass straight to the frame's
 * methods, and activityManager is read from MyActivityManager.getInstance() on every create.
 */
package com.dortaria.backhome;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;

import com.dortaria.frame.androidframe.base.BaseFragmentActivity;
import com.dortaria.frame.androidframe.base.MyActivityManager;

/**
 * Base of the app's screens: the layout from {@link #getLayoutResId()} is set as the content view
 * in onCreate.
 */
public abstract class BaseAppActivity extends BaseFragmentActivity {
    //Activity管理器
    protected MyActivityManager activityManager;

    @LayoutRes
    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityManager = MyActivityManager.getInstance();
        // Runs last in onCreate, so a subclass can look up its views right after calling
        // super.onCreate, as ImageCropActivity does.
        setContentView(getLayoutResId());
    }

    protected void showShortToast(String msg) {
        showShortToastText(msg);
    }

    protected void showLoadingDialog(String message, @DrawableRes int iconId) {
        showLoadingWithIcon(message, iconId);
    }

    protected void disLoadDialog() {
        hideLoading();
    }

    /**
     * Reloads the screen's content; screens that can reload override it.
     */
    public void onReload() {
    }
}
