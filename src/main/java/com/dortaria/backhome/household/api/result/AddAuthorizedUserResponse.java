/*
 * Response wrapper for HouseholdApi.addAuthorizedUser; its data carries one tenant id string.
 */
package com.dortaria.backhome.household.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

/**
 * 授权用户返回
 */
@NotProguard
public class AddAuthorizedUserResponse extends BaseResponse<AddAuthorizedUserResponse.DataBean>{

    @NotProguard
    public static class DataBean{

        public String tenant_id;

    }
}
