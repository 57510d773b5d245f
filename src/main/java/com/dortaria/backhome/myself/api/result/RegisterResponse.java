/*
 * Registration reply type: BaseResponse carries a DataBean payload holding only a token string.
 */
package com.dortaria.backhome.myself.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class RegisterResponse extends BaseResponse<RegisterResponse.DataBean> {

    @NotProguard
    public static class DataBean {

        public String token;
    }
}
