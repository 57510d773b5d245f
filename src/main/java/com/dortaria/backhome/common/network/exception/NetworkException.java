/*
 * Checked I/O failure for connection problems, so it can travel through OkHttp's and Retrofit's
 * IOException paths.
 */
package com.dortaria.backhome.common.network.exception;

import java.io.IOException;

/**
 * No connection, a timeout or an unreachable host; the message is shown to the user.
 */
public class NetworkException extends IOException {

    public NetworkException(String message) {
        super(message);
    }
}
