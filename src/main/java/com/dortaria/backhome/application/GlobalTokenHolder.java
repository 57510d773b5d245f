/*
 * Static access to the saved login token, which UserUtil stores. The class cannot be instantiated.
 */
package com.dortaria.backhome.application;

import android.text.TextUtils;

import com.dortaria.backhome.util.UserUtil;

/**
 * The login token of the current user. It is kept where UserUtil saves it ("user_token"), so a
 * login survives a restart and the splash screen and the intercom login read the same token.
 */
public class GlobalTokenHolder {

    private GlobalTokenHolder() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Returns null while no user is logged in.
     */
    public static String getToken() {
        String token = UserUtil.getUserToken();
        // Empty and missing tokens both read as null, so callers need to test only for null.
        return TextUtils.isEmpty(token) ? null : token;
    }

    public static void setToken(String token) {
        // Saved at once, so a later getToken, even after a restart, returns this value.
        UserUtil.saveUserToken(token);
    }

    public static void removeToken() {
        UserUtil.removeUserToken();
    }
}
