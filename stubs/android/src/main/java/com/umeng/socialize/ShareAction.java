/*
 * Stand-in for Umeng share's com.umeng.socialize.ShareAction. The platform is an outside service:
 * share() reports start, then success, to the callback.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private Object content;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        // Text and media share one field here, so a later withMedia drops the text; Umeng's
        // ShareAction keeps both and shares them together.
        content = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        content = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        content = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Log.i("ShareAction", activity.getClass().getSimpleName() + " shares " + content + " to " + platform);
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }
}
