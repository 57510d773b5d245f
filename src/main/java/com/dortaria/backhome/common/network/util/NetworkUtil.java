/*
 * Static helper reporting whether the device has an active network; it checks connection state
 * only, not whether any host is reachable.
 */
package com.dortaria.backhome.common.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

    private NetworkUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * True when a network is connected (or connecting), whatever its type.
     */
    public static boolean isConnectInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // Without a connectivity service the answer is false.
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives false, and a link that is still connecting already counts as
        // connected.
        return info != null && info.isConnectedOrConnecting();
    }
}
