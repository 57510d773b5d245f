/*
 * Types the detail reply for one post: its data is a DynamicItemBean carrying two extra ids,
 * topic_id and user_id.
 */
package com.dortaria.backhome.community.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class DynamicDetailResponse extends BaseResponse<DynamicDetailResponse.DataBean> {

    @NotProguard
    public static class DataBean extends DynamicItemBean {

        public int topic_id;
        public int user_id;

    }
}
