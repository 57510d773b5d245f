/*
 * Types a paged list of notices about posts. It has the same paging fields as the post list, but
 * its entries sit in items rather than item.
 */
package com.dortaria.backhome.community.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.List;

@NotProguard
public class DynamicMessageListResponse extends BaseResponse<DynamicMessageListResponse.DataBean> {

    @NotProguard
    public static class DataBean {
        public int total;
        public int page_size;
        public int current_page;
        public String time;
        public List<ItemBean> items;

        @NotProguard
        public static class ItemBean {
            public String content;
            public String created_time;
            public int post_id;
            public String post_image;
            public int trigger_type;
            public UserBean trigger_user;
            public int notice_id;
            /**
             * is_read and trigger_type are plain ints, and no constants in this code name their
             * values.
             */
            public int is_read;

        }
    }
}
