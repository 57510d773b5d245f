/*
 * Checks whether new community messages exist. It asks the server for messages after the timestamp
 * stored by DynamicHelper and reports a yes or no through NotifyCallback.
 */
package com.dortaria.backhome.community.util;

import android.annotation.SuppressLint;

import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.api.DynamicApi;

import timber.log.Timber;

public class NotifyHelper {
    private final static String TAG = "NotifyHelper";

    public interface NotifyCallback {
        void onResult(boolean hasNewNews);
    }

    /**
     * 检查是否有新消息
     */
    @SuppressLint("CheckResult")
    public static void checkNotifications(NotifyCallback callback) {
        // The stored timestamp limits the query to messages after the last saved one.
        String timestamp = DynamicHelper.getMessageTimestamp();
        // Requests one item on page 1, because the check only needs to know whether at least one
        // message exists.
        int page = 1;
        int size = 1;
        RetrofitManager.getInstance().get(DynamicApi.class)
                .getMessageList(timestamp, page, size , GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(callback))
                .subscribe(response -> {
                    // A null response, a nonzero code, or missing or empty items all report false.
                    if (response == null || response.code != 0 || response.data == null || response.data.items == null || response.data.items.isEmpty()) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        return;
                    }

                    if (callback != null) {
                        callback.onResult(true);
                    }

                }, throwable -> {
                    // Errors are only logged, so the callback is not called and the caller gets no
                    // result in that case.
                    Timber.tag(TAG).e(throwable);
                });
    }
}
