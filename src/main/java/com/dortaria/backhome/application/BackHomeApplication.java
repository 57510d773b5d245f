/*
 * Runs once when the process starts, before any screen. It stores the application context, turns
 * on debug logging and builds the network layer.
 */
package com.dortaria.backhome.application;

import android.app.Application;

import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.token.DefaultTokenHandleCallback;
import com.dpower.st.owner.R;

import timber.log.Timber;

/**
 * Sets up what every screen reads: the application context, logging and the network layer.
 */
public class BackHomeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.init(this);
        // A tree is planted only when none exists, so each log line is written once.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // RetrofitManager.getInstance() returns null until this line has run.
        RetrofitManager.init(this, getString(R.string.api_base_url), new DefaultTokenHandleCallback());
    }
}
