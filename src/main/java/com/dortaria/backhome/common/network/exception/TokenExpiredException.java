/*
 * Subtype of ApiAccessException, so a handler for API errors also catches it unless it tests for
 * this type first.
 */
package com.dortaria.backhome.common.network.exception;

/**
 * The server answered a token-expired code (see TokenCodeConfig): the token gets refreshed and the
 * request is sent again.
 */
public class TokenExpiredException extends ApiAccessException {

    public TokenExpiredException(int code, String msg) {
        super(code, msg);
    }
}
