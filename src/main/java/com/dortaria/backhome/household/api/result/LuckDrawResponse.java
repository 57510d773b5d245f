/*
 * Response wrapper for drawLuckDraw. Its data carries the new draw type and the prize result,
 * which PrizeDrawActivity copies into its held status.
 */
package com.dortaria.backhome.household.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class LuckDrawResponse extends BaseResponse<LuckDrawResponse.DataBean>{

    @NotProguard
    public static class DataBean {
        public int type;
        public LotteryResultBean lotteryResult;
    }
}
