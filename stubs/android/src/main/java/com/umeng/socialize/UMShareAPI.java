/*
 * Stand-in for Umeng share's com.umeng.socialize.UMShareAPI. The share platforms are outside services:
 * here each one counts as installed and authorized, and an OAuth request completes at once.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_AUTHORIZE, Collections.<String, String>emptyMap());
    }

    /** The platforms' apps answer here in the real SDK; no app is started here, so none answers. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Holds nothing to release. */
    public void release() {
    }
}
