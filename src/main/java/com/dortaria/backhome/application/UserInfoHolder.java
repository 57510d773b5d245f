/*
 * Keeps the current user's details in a static field. They are lost when the process ends, and
 * removeCurrentUser sets them back to null.
 */
package com.dortaria.backhome.application;

import com.dortaria.backhome.bean.UserInfo;

/**
 * The logged-in user's details, in memory while the process lives.
 */
public class UserInfoHolder {
    private static UserInfo currentUser;

    private UserInfoHolder() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void setCurrentUser(UserInfo userInfo) {
        currentUser = userInfo;
    }

    public static void removeCurrentUser() {
        currentUser = null;
    }
}
