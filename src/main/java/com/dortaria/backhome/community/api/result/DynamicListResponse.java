/*
 * Types a paged list of posts: the data holds total, page size, current page, a time string and
 * the DynamicItemBean entries in item.
 */
package com.dortaria.backhome.community.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.List;

@NotProguard
public class DynamicListResponse extends BaseResponse<DynamicListResponse.DataBean> {

    @NotProguard
    public static class DataBean {
        public int total;
        public int page_size;
        public int current_page;
        public String time;
        public List<DynamicItemBean> item;

    }
}
