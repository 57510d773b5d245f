/*
 * Types one user's profile page: data pairs userInfo with posts, a paged block. Its ItemBean
 * entries are slimmer than DynamicItemBean, holding topic, ids, time, text and images but no
 * author, likes or comments.
 */
package com.dortaria.backhome.community.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.List;

@NotProguard
public class PersonalDynamicResponse extends BaseResponse<PersonalDynamicResponse.DataBean> {

    @NotProguard
    public static class DataBean {
        public PostBean posts;
        public UserBean userInfo;

        @NotProguard
        public static class PostBean {
            public int total;
            public int page_size;
            public int current_page;
            public List<ItemBean> items;

            @NotProguard
            public static class ItemBean {
                /**
                 * Each item carries the topic both as a nested TopicBean and as a bare topic_id.
                 */
                public TopicBean topic;
                public int post_id;
                public int topic_id;
                public String created_time;
                public String content;
                public List<String> image;

            }
        }
    }
}
