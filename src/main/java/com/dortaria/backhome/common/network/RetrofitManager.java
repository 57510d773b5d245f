/*
 * Builds one OkHttp client and one Retrofit at init; getInstance returns null until then. get
 * creates each API interface once, caches it and wraps it in a dynamic proxy. For a method that
 * returns Observable and has a non-null @Query("token") argument, the proxy returns a deferred
 * call. On TokenExpiredException, that call asks GlobalTokenManager for a new token and subscribes
 * again with it.
 */
package com.dortaria.backhome.common.network;

import android.content.Context;

import com.dortaria.backhome.common.network.exception.TokenExpiredException;
import com.dortaria.backhome.common.network.interceptor.NetworkStateListenerInterceptor;
import com.dortaria.backhome.common.network.listener.ProgressHelper;
import com.dortaria.backhome.common.network.token.GlobalTokenManager;
import com.dortaria.backhome.common.network.token.ResponseGsonConverterFactory;
import com.dortaria.backhome.common.network.token.TokenCodeConfig;
import com.dortaria.backhome.common.network.token.TokenHandleCallback;
import com.dortaria.backhome.common.network.token.service.TokenApi;

import io.reactivex.Observable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Query;

/**
 * Makes the API services. The application calls {@link #init} with the base URL (the string
 * resource api_base_url) and the token handling. A request whose {@code @Query("token")} the server reports expired is
 * sent again with the refreshed token.
 */
public class RetrofitManager {
    private static RetrofitManager instance;

    private final Retrofit retrofit;
    private final TokenCodeConfig tokenCodeConfig;
    private final Map<Class<?>, Object> services = new HashMap<>();

    private RetrofitManager(Context context, String baseUrl, TokenHandleCallback tokenHandleCallback) {
        // The same config goes to the response converter and to the token refresh in invoke.
        tokenCodeConfig = new TokenCodeConfig(tokenHandleCallback);
        // OkHttp runs these interceptors in the order they are added: the network state check
        // first, then progress.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new NetworkStateListenerInterceptor(context))
                .addInterceptor(ProgressHelper.getInstance().getInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ResponseGsonConverterFactory.create(tokenCodeConfig))
                // create() runs each call on the subscribing thread (RxUtil picks it)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * @param tokenHandleCallback refreshes expired tokens and handles invalid ones
     */
    public static synchronized void init(Context context, String baseUrl, TokenHandleCallback tokenHandleCallback) {
        // A second init replaces the instance, but services already handed out keep the old
        // Retrofit.
        instance = new RetrofitManager(context, baseUrl, tokenHandleCallback);
    }

    public static RetrofitManager getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Class<T> api) {
        Object service = services.get(api);
        if (service == null) {
            T target = retrofit.create(api);
            // TokenApi is returned without the proxy, so its own calls never start a token
            // refresh.
            service = api == TokenApi.class ? target : Proxy.newProxyInstance(api.getClassLoader(),
                    new Class<?>[]{api}, (proxy, method, args) -> invoke(target, method, args));
            services.put(api, service);
        }
        return (T) service;
    }

    private Object invoke(Object target, Method method, Object[] args) throws Throwable {
        int tokenIndex = indexOfToken(method);
        // Calls that cannot be retried with a new token go straight through: other return types,
        // methods without a token parameter, or a null token.
        if (method.getReturnType() != Observable.class || tokenIndex < 0 || args[tokenIndex] == null) {
            return method.invoke(target, args);
        }
        // A copy, so args keeps the original token for the comparison below and for the refresh
        // request.
        Object[] callArgs = args.clone();
        // defer calls the method again on every subscription, so a retry builds a new request from
        // the current callArgs.
        return Observable.defer(() -> (Observable<?>) method.invoke(target, callArgs))
                .retryWhen(errors -> errors.flatMap(e -> {
                    // After a refresh, callArgs holds a different token object from args. A
                    // further expiry therefore ends in the error instead of another refresh, as
                    // does any other error.
                    if (!(e instanceof TokenExpiredException) || callArgs[tokenIndex] != args[tokenIndex]) {
                        return Observable.error(e);
                    }
                    // Each token the refresh emits replaces the argument, and that emission makes
                    // retryWhen subscribe again.
                    return GlobalTokenManager.refresh((String) args[tokenIndex], tokenCodeConfig.getCallback())
                            .doOnNext(token -> callArgs[tokenIndex] = token);
                }));
    }

    private static int indexOfToken(Method method) {
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                // Only a parameter annotated @Query("token") counts, and the first one found is
                // used.
                if (annotation instanceof Query && "token".equals(((Query) annotation).value())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
