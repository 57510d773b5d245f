/*
 * One page of service entries in a list reply, each entry with name, description, picture, link
 * and phone text.
 */
package com.dortaria.backhome.myself.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.List;

@NotProguard
public class ServiceListResponse extends BaseResponse<ServiceListResponse.DataBean> {

    @NotProguard
    public static class DataBean {

        public int current_page;
        public int page_size;
        /**
         * ServiceFragment treats a null list, or one shorter than page_size, as the last page.
         */
        public List<ItemBean> items;

        @NotProguard
        public static class ItemBean {

            public String name;
            public String desc;
            public String pic;
            public String url;
            public String tel;
        }
    }
}
