/*
 * Carries the loaded user's details in a single public field, which the constructor sets.
 */
package com.dortaria.backhome.event;

import com.dortaria.backhome.bean.UserInfo;

/**
 * Posted (sticky) once the logged-in user's details are loaded.
 */
public class LoginEvent {

    public UserInfo userInfo;

    public LoginEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
