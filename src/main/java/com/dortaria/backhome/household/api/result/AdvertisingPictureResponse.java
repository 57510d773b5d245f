/*
 * Response wrapper for getAdPicture; its data holds an image string and a url string, read as
 * public fields.
 */
package com.dortaria.backhome.household.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class AdvertisingPictureResponse extends BaseResponse<AdvertisingPictureResponse.DataBean>{

    @NotProguard
    public static class DataBean {
        public String img;
        public String url;
    }
}
