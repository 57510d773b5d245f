/*
 * Response wrapper for getDoorList. Its data is a list of doors, each with a door id string, a mac
 * string and a position string.
 */
package com.dortaria.backhome.household.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.List;

@NotProguard
public class DoorListResponse extends BaseResponse<List<DoorListResponse.DataBean>>{

    @NotProguard
    public static class DataBean {
        public String door_id;
        public String mac;
        public String position;
    }
}
