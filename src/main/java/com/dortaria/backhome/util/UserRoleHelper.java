/*
 * Routes a tapped menu entry to the matching screen or dialog for the given room, based on the
 * user's role type. The property role takes no action here. The household role switches on
 * menuIndex 1 to 5, and entries 3 to 5 also depend on whether room.type equals "1".
 */
package com.dortaria.backhome.util;

import android.app.Activity;
import android.text.TextUtils;

import com.dortaria.backhome.community.activity.CommunityMainActivity;
import com.dortaria.backhome.household.EnterExitRecordActivity;
import com.dortaria.backhome.household.EntranceAuthActivity;
import com.dortaria.backhome.household.MonitorListActivity;
import com.dortaria.backhome.household.api.result.RoomListResponse;
import com.dortaria.backhome.household.widget.CallPoliceDialog;

public class UserRoleHelper {

    /**
     * Each household case reads fields of room, so room must be non-null for those entries.
     * Indices outside 1 to 5 fall through with no action.
     */
    public static void handleOptionClick(Activity activity, int roleType, int menuIndex, RoomListResponse.DataBean room) {
        if (roleType == OptionViewHelper.USER_TYPE_PROPERTY) {
        } else if (roleType == OptionViewHelper.USER_TYPE_HOUSEHOLD) {
            switch (menuIndex) {
                case 1:
                    EnterExitRecordActivity.start(activity, room.tenant_id);
                    break;
                case 2:
                    CommunityMainActivity.start(activity, 1, null, null, room.community_id);
                    break;
                case 3:
                    // TextUtils.equals compares null-safely: type "1" opens the monitor list for
                    // room_id, and any other type, including null, shows the call-police dialog
                    // instead.
                    if (TextUtils.equals(room.type, "1")) {
                        MonitorListActivity.start(activity, room.room_id);
                    } else {
                        new CallPoliceDialog(activity, null).showDialog();
                    }
                    break;
                case 4:
                    // Entries 4 and 5 act only for type "1". For example, type "2" with menuIndex
                    // 4 opens nothing.
                    if (TextUtils.equals(room.type, "1")) {
                        EntranceAuthActivity.start(activity, room.room_id);
                    }
                    break;
                case 5:
                    if (TextUtils.equals(room.type, "1")) {
                        new CallPoliceDialog(activity, null).showDialog();
                    }
                    break;
            }
        }
    }
}
