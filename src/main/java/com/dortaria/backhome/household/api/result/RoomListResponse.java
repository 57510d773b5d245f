/*
 * Response wrapper for getRoomList. Its data is a list of room entries carrying tenant and room
 * ids, two boolean flags, area, community, building and unit names, a type string with its display
 * text, and a full name.
 */
package com.dortaria.backhome.household.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.List;

@NotProguard
public class RoomListResponse extends BaseResponse<List<RoomListResponse.DataBean>>{
    @NotProguard
    public static class DataBean {
        public String tenant_id;
        public boolean active_state;
        public boolean activitys;
        public String room;
        public String room_id;
        public String area_id;
        public String area_name;
        public String build_name;
        public String community_name;
        public String community_id;
        public String unit_name;
        public String type;
        public String type_display;
        public String full_name;
    }
}
