/*
 * Maps raw response codes to the two token cases by exact equality, and carries the callback that
 * the response converter invokes for the invalid case. Any other code is neither case.
 */
package com.dortaria.backhome.common.network.token;

/**
 * The response codes (BaseResponse.code) that concern the token, and who handles them.
 * <ul>
 * <li>{@value #CODE_TOKEN_EXPIRED}: the token has expired; it is refreshed with
 * TokenApi.refreshToken and the request is sent again with the new one.</li>
 * <li>{@value #CODE_TOKEN_INVALID}: the token is unknown or no longer valid (also a failed
 * refresh); the user has to log in again ({@link TokenHandleCallback#onTokenInvalid()}).</li>
 * </ul>
 */
public class TokenCodeConfig {
    public static final int CODE_TOKEN_EXPIRED = 40001;
    public static final int CODE_TOKEN_INVALID = 40002;

    private final TokenHandleCallback callback;

    public TokenCodeConfig(TokenHandleCallback callback) {
        this.callback = callback;
    }

    public boolean isTokenExpired(int code) {
        // A single value counts as expired; 40002 and every other value return false.
        return code == CODE_TOKEN_EXPIRED;
    }

    public boolean isTokenInvalid(int code) {
        return code == CODE_TOKEN_INVALID;
    }

    public TokenHandleCallback getCallback() {
        return callback;
    }
}
