/*
 * Holds the token a refresh produced and decides, under the class lock, whether a request that
 * found its token expired must refresh or can retry with a newer held token.
 */
package com.dortaria.backhome.common.network.token;

import com.dortaria.backhome.application.GlobalTokenHolder;

import io.reactivex.Observable;

/**
 * Refreshes an expired token once for all the requests that found it expired, and hands them the
 * token to send again.
 */
public class GlobalTokenManager {
    /**
     * Written by updateToken and read after the callback's refresh emits; every caller shares it.
     */
    private static String refreshedToken;

    private GlobalTokenManager() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Called with the new token after a successful refresh.
     */
    public static synchronized void updateToken(String token) {
        refreshedToken = token;
    }

    /**
     * Emits the token to retry with: the current one if another request already replaced
     * expiredToken, else the one the callback's refresh brings.
     */
    public static synchronized Observable<String> refresh(String expiredToken, TokenHandleCallback callback) {
        String currentToken = GlobalTokenHolder.getToken();
        // Example: a request sent with "a" expires while the holder already has "b", so "b" is
        // emitted without a network call. A null held token always leads to a refresh.
        if (currentToken != null && !currentToken.equals(expiredToken)) {
            return Observable.just(currentToken);
        }
        // The callback's result is discarded and refreshedToken is emitted instead, so the
        // callback must call updateToken before it emits.
        return callback.refreshToken(expiredToken).map(result -> refreshedToken);
    }
}
