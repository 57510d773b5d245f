/*
 * Handles renewing and expiring the access token for the network layer. refreshToken calls
 * TokenApi.refreshToken through the shared Retrofit manager. On success it stores the new token in
 * GlobalTokenManager, GlobalTokenHolder and saved user storage; a refused refresh or a request
 * error becomes an error Observable. onTokenInvalid clears the current user and token on the main
 * thread and restarts the app at LoginActivity.
 */
package com.dortaria.backhome.common.network.token;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dortaria.backhome.application.ContextHolder;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.application.UserInfoHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.token.service.TokenApi;
import com.dortaria.backhome.common.network.token.service.result.TokenRefreshResponse;
import com.dortaria.backhome.myself.activity.LoginActivity;
import com.dortaria.backhome.util.ToastUtil;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.frame.androidframe.base.MyActivityManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class DefaultTokenHandleCallback implements TokenHandleCallback {
    @Override
    public Observable<?> refreshToken(String oldToken) {
        // Collects failures from the subscription below, and the returned Observable is chosen
        // from this list after subscribe returns.
        List<Throwable> tokenFailureList = new ArrayList<>(1);
        Observable<TokenRefreshResponse> tokenRefreshResponseObservable = RetrofitManager.getInstance()
                .get(TokenApi.class)
                .refreshToken(oldToken);
        // A response that is not successful is recorded as an Exception carrying its msg, and a
        // request error is recorded as is through the onError consumer.
        tokenRefreshResponseObservable.subscribe(tokenRefreshResponse -> {
            if (tokenRefreshResponse.isSuccessful()) {
                // 保存token
                GlobalTokenManager.updateToken(tokenRefreshResponse.data.token);
                GlobalTokenHolder.setToken(tokenRefreshResponse.data.token);
                UserUtil.saveUserToken(tokenRefreshResponse.data.token);
            } else {
                // 加入token失败异常
                tokenFailureList.add(new Exception(tokenRefreshResponse.msg));
            }
        }, tokenFailureList::add);
        // An empty list gives just(true); otherwise the first recorded failure becomes the error.
        return tokenFailureList.isEmpty() ? Observable.just(true) : Observable.error(tokenFailureList.get(0));
    }

    @Override
    public void onTokenInvalid() {
        // Posting to the main looper keeps the toast and the activity start on the UI thread,
        // whatever thread reports the invalid token.
        new Handler(Looper.getMainLooper()).post(() -> {
            ToastUtil.showShort(ContextHolder.getContext(), "登录信息失效，请重新登录");
            UserInfoHolder.removeCurrentUser();
            GlobalTokenHolder.removeToken();
            MyActivityManager.getInstance().finishAllActivities();
            Intent intent = new Intent(ContextHolder.getContext(), LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK leaves the login screen as the only activity in
            // its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ContextHolder.getContext().startActivity(intent);
        });
    }
}
