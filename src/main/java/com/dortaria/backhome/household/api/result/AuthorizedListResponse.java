/*
 * Response wrapper for getAuthorizedList. Its data is a list of entries, each with a numeric user
 * id, a tenant id string, an int type, an expiry time string, and name, phone and avatar strings.
 */
package com.dortaria.backhome.household.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.List;

@NotProguard
public class AuthorizedListResponse extends BaseResponse<List<AuthorizedListResponse.DataBean>>{

    @NotProguard
    public static class DataBean {
        public int user_id;
        public String tenant_id;
        public int type;
        public String expire_time;
        public String name;
        public String tel;
        public String avatar;
    }
}
