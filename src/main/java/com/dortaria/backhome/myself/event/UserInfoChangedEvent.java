/*
 * Event object carrying a single UserInfo value in its public field.
 */
package com.dortaria.backhome.myself.event;

import com.dortaria.backhome.bean.UserInfo;

public class UserInfoChangedEvent {

    public UserInfo userInfo;
}
