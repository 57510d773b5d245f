/*
 * Response wrapper that extends BaseResponse without a type argument. Its DataBean has the same
 * fields as the status bean, but uses its own nested, non-Parcelable LotteryResultBean rather than
 * the top-level class of that name.
 */
package com.dortaria.backhome.household.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class PrizeDrawResponse extends BaseResponse {

    @NotProguard
    public static class DataBean {
        public int type;
        public String content;
        public LotteryResultBean lotteryResult;

        @NotProguard
        public static class LotteryResultBean {
            public String status;
            public String keys;
            public String name;
        }
    }
}
