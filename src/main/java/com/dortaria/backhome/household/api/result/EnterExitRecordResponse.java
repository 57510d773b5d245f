/*
 * Response wrapper for getOpenRecords; its one data object groups the answer for a single request.
 * It holds a map from string keys to booleans, two integer counts, and a list of record entries.
 * Each entry has date and time strings, record and tenant ids, an image string and a nested
 * UserInfo.
 */
package com.dortaria.backhome.household.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.bean.UserInfo;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.List;
import java.util.Map;

/**
 *  开锁记录返回
 *
 */
@NotProguard
public class EnterExitRecordResponse extends BaseResponse<EnterExitRecordResponse.DataBean>{

    @NotProguard
    public static class DataBean {
        public Map<String, Boolean> month;
        public int travel_num;
        public int no_travel_num;
        public List<CurrentDayBean> current_day;

        @NotProguard
        public static class CurrentDayBean {
            public String date;
            public String time;
            public String openlockid;
            public String tenantid;
            public String image;
            public UserInfo user;
        }


    }
}
