/*
 * Response wrapper for getDecorationDescription; its data carries a single url string.
 */
package com.dortaria.backhome.household.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class HouseDecorationInformationResponse extends BaseResponse<HouseDecorationInformationResponse.DataBean>{

    @NotProguard
    public static class DataBean {
        public String url;
    }
}
