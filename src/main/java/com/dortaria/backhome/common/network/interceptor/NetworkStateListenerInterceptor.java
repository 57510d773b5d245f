/*
 * OkHttp interceptor that fails a call before sending when NetworkUtil reports no connection. It
 * also turns any exception from the rest of the chain into a NetworkException, with a localized
 * message for timeouts and host resolution failures.
 */
package com.dortaria.backhome.common.network.interceptor;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dortaria.backhome.common.network.exception.NetworkException;
import com.dortaria.backhome.common.network.util.NetworkUtil;
import com.dpower.st.owner.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NetworkStateListenerInterceptor implements Interceptor {
    private Context applicationContext;

    public NetworkStateListenerInterceptor(Context context){
        // Only the application context is kept, so an Activity passed in is not held here.
        applicationContext=context.getApplicationContext();
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        if (!NetworkUtil.isConnectInternet(applicationContext)) {
            throw new NetworkException(applicationContext.getString(R.string.common_str_network_error));
        }
        try {
            return chain.proceed(chain.request());
        } catch (Exception e) {
            if (e instanceof SocketTimeoutException) {
                throw new NetworkException(applicationContext.getString(R.string.common_str_network_timeout));
            } else if (e instanceof UnknownHostException) {
                throw new NetworkException(applicationContext.getString(R.string.common_str_network_hostname_resolve_failure));
            } else {
                // Other failures pass on only their own message, which can be null.
                throw new NetworkException(e.getMessage());
            }
        }
    }
}
