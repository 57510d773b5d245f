package com.dortaria.backhome.common.network.token;

import io.reactivex.Observable;

/**
 * What happens when the server reports the request's token as expired or invalid.
 */
public interface TokenHandleCallback {

    /**
     * Fetches a new token for oldToken; emits once on success, errors on failure.
     */
    Observable<?> refreshToken(String oldToken);

    /**
     * The token can't be used any more: the user has to log in again.
     */
    void onTokenInvalid();
}
