/*
 * Callback contract that a page host implements to follow loading, titles and links; only
 * onDownload has a default.
 */
package com.dortaria.backhome.common.web;

import android.graphics.Bitmap;

/**
 * What the screen holding a {@link WebViewFragment} hears from its page.
 */
public interface WebViewEventListener {

    void onProgressChange(int newProgress);

    void onReceivedTitle(String title);

    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    /**
     * @return true when the listener handled the link itself
     */
    boolean shouldOverrideUrlLoading(String url);

    /**
     * @return true when the listener handled the download; otherwise the browser gets the link
     */
    default boolean onDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The default is false, so implementers that don't override this method let the browser
        // handle every download.
        return false;
    }
}
