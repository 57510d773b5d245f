/*
 * Response body of the token refresh call; DefaultTokenHandleCallback reads data.token when
 * isSuccessful is true.
 */
package com.dortaria.backhome.common.network.token.service.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class TokenRefreshResponse extends BaseResponse<TokenRefreshResponse.DataBean> {
    @NotProguard
    public static class DataBean {
        public String token;
    }
}
