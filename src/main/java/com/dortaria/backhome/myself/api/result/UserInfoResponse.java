/*
 * Reply type whose payload is a UserInfo object, with no fields of its own.
 */
package com.dortaria.backhome.myself.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.bean.UserInfo;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class UserInfoResponse extends BaseResponse<UserInfo> {

}
