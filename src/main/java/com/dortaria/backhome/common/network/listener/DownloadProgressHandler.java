/*
 * Base for download progress listeners: post is called on the reading thread and forwards each
 * report to the main looper, where subclasses receive onProgress.
 */
package com.dortaria.backhome.common.network.listener;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives a download's progress on the main thread.
 */
public abstract class DownloadProgressHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract void onProgress(ProgressInfo progressInfo);

    void post(ProgressInfo progressInfo) {
        mainHandler.post(() -> onProgress(progressInfo));
    }
}
