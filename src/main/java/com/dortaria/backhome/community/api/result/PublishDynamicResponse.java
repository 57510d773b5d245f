/*
 * Types the reply to publishing a post; its data holds only an integer id.
 */
package com.dortaria.backhome.community.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class PublishDynamicResponse extends BaseResponse<PublishDynamicResponse.DataBean> {

    @NotProguard
    public static class DataBean {
        public int id;
    }
}
