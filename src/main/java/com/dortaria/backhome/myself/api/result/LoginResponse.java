/*
 * Login reply type: BaseResponse carries a DataBean payload holding a token, a session id and an
 * isCheck flag.
 */
package com.dortaria.backhome.myself.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class LoginResponse extends BaseResponse<LoginResponse.DataBean> {

    @NotProguard
    public static class DataBean {

        public boolean isCheck;
        public String token;
        public String sessionId;
    }
}
