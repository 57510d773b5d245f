/*
 * Response of AdvApi.getAdverts; its data holds the splash ad's image URL and the URL of the page
 * it opens.
 */
package com.dortaria.backhome.adv.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

/**
 * Data of getAdverts: the splash ad's image and the page it links to.
 */
@NotProguard
public class AdvResponse extends BaseResponse<AdvResponse.DataBean> {

    @NotProguard
    public static class DataBean {
        public String img_url;
        public String url;
    }
}
