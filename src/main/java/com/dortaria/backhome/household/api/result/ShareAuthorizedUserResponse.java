/*
 * Response wrapper for shareLock; its data holds a title string and a link string.
 */
package com.dortaria.backhome.household.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class ShareAuthorizedUserResponse extends BaseResponse<ShareAuthorizedUserResponse.DataBean>{

    @NotProguard
    public static class DataBean {
        public String title;
        public String link;
    }
}
