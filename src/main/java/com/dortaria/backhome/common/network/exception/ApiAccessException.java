/*
 * Unchecked failure that carries the server's message for an answer whose code reported an error.
 */
package com.dortaria.backhome.common.network.exception;

/**
 * A request the server answered with a non-zero code; the message is the server's msg.
 */
public class ApiAccessException extends RuntimeException {

    public ApiAccessException(int code, String msg) {
        super(msg);
    }
}
