/*
 * Keeps per-user and per-install state in shared preferences through SPUtil: the token, login
 * flags, the selected role, user info as JSON, the avatar, phone, selected room and area, a
 * permission-prompt flag and the app version. Each getter reads one key with the context from
 * ContextHolder and supplies a typed default, and each setter writes that key. The casts in the
 * getters need the stored value to have the same type the setter wrote, or they throw
 * ClassCastException. clearAllUserInfo removes the user-bound keys in one pass.
 */
package com.dortaria.backhome.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dortaria.backhome.application.ContextHolder;
import com.dortaria.backhome.bean.UserInfo;

public class UserUtil {

    private static final String KEY_USER_TOKEN =
            "user_token";
    private static final String KEY_USER_CHECKED =
            "user_checked";
    /**
     * Written by setUserLogin and removed by clearAllUserInfo.
     */
    private static final String KEY_USER_IS_LOGIN = "islogin";
    /**
     * Holds a boolean that defaults to true when absent, so the first query reports a first
     * request.
     */
    private static final String KEY_PERMISSION_REQUESTED_RATIONALE_FIRST =
            "permission_requested_rationale_first";
    private static final String KEY_USER_PHONE = "phone";
    /**
     * Public, so other classes can use this key directly. The value stored under it is an int.
     */
    public static final String KEY_USER_TYPE_VALUE_SELECTED =
            "user_type_value_selected";
    private static final String KEY_USER_TYPE_NAME_SELECTED =
            "user_type_name_selected";
    private static final String KEY_USER_AVATAR = "user_avatar";
    /**
     * The constant KEY_USER_INFO_UPDATE_TIMESTAMP.
     */
    private static final String KEY_USER_INFO_UPDATE_TIMESTAMP =
            "user_info_update_timestamp";


    /**
     * Not removed by clearAllUserInfo, so the stored version outlives a user-data clear.
     */
    private static final String KEY_VERSION = "version";
    /**
     * The room and area ids are written together by saveSelectedRoomInfo and cleared together.
     */
    private static final String KEY_HOUSEHOLD_ROOM_ID = "household_current_room_id";
    private static final String KEY_HOUSEHOLD_AREA_ID = "household_current_area_id";

    /**
     * Holds the string produced by JSONUtil.toJSON. Both getUserInfo and getUserIdType parse it
     * back.
     */
    private static final String KEY_USER_INFO = "user_info";

    /**
     * 获取用户 Token
     *
     * @return the user token
     */
    public static String getUserToken() {
        // Passes "" as the default for an absent key.
        return (String) SPUtil.get(ContextHolder.getContext(), KEY_USER_TOKEN, "");
    }

    /**
     * 保存用户 Token
     *
     * @param token the token
     */
    public static void saveUserToken(@NonNull String token) {
        SPUtil.put(ContextHolder.getContext(), KEY_USER_TOKEN, token);
    }

    /**
     * 清除本地用户 Token
     */
    public static void removeUserToken() {
        SPUtil.remove(ContextHolder.getContext(), KEY_USER_TOKEN);
    }

    /**
     * 判断用户是否登陆成功
     *
     * @return true if is user checked
     */
    public static boolean isUserChecked() {
        // Defaults to false until saveUserChecked stores a value.
        return (boolean) SPUtil.get(ContextHolder.getContext(), KEY_USER_CHECKED, false);

    }

    /**
     * 保存用户登陆成功标记
     *
     * @param isChecked the is checked
     */
    public static void saveUserChecked(boolean isChecked) {
        SPUtil.put(ContextHolder.getContext(), KEY_USER_CHECKED, isChecked);
    }

    /**
     * 保存用户所选择的 Role
     */
    public static void saveUserRoleType(@NonNull String roomRoleName, int roomRoleValue) {
        // The name and the value are written as two separate puts. getUserRoleType reads only the
        // int value.
        SPUtil.put(ContextHolder.getContext(), KEY_USER_TYPE_NAME_SELECTED,
                roomRoleName);
        SPUtil.put(ContextHolder.getContext(), KEY_USER_TYPE_VALUE_SELECTED,
                roomRoleValue);
    }

    /**
     * 获取用户所选择的 Role
     */
    public static int getUserRoleType() {
        // Returns 1 when no role has been saved yet.
        return (int) SPUtil.get(ContextHolder.getContext(), KEY_USER_TYPE_VALUE_SELECTED
                , 1);
    }

    /**
     * 保存用户信息 JSON 到本地
     *
     * @param userInfo the user info
     */
    public static void saveUserInfoJSON(@NonNull UserInfo userInfo) {
        SPUtil.put(ContextHolder.getContext(), KEY_USER_INFO, JSONUtil.toJSON
                (userInfo));
    }

    /**
     * 获取本地用户信息
     *
     * @return the user info
     */
    public static UserInfo getUserInfo() {
        String userJson = (String) SPUtil.get(ContextHolder.getContext(),
                KEY_USER_INFO, "");
        // A missing or empty JSON string yields null, so callers must null-check the result.
        if (TextUtils.isEmpty(userJson)) {
            return null;
        }
        // Parses the stored JSON again on every call; no object is cached.
        return JSONUtil.toObject(userJson, UserInfo.class);
    }

    public static int getUserIdType() {
        String userJson = (String) SPUtil.get(ContextHolder.getContext(),
                KEY_USER_INFO, "");
        // Returns 0 both when nothing is stored and when parsing yields null. Otherwise it returns
        // id_type.
        if (TextUtils.isEmpty(userJson)) {
            return 0;
        }
        UserInfo userInfo = JSONUtil.toObject(userJson, UserInfo.class);
        if (userInfo != null) {
            return userInfo.id_type;
        }
        return 0;
    }

    public static String getUserAvatar() {
        String userAvatar = (String) SPUtil.get(ContextHolder.getContext(), KEY_USER_AVATAR,
                "");
        // TextUtils.isEmpty is also true for null, so a null stored value is returned as "".
        if (TextUtils.isEmpty(userAvatar)) {
            return "";
        }
        return userAvatar;
    }

    public static void saveUserAvatar(String userAvatar) {
        SPUtil.put(ContextHolder.getContext(), KEY_USER_AVATAR, userAvatar);
    }

    /**
     * Gets user info last update timestamp.
     *
     * @return the user info last update timestamp
     */
    public static long getUserInfoLastUpdateTimestamp() {
        // The default is the current time, so with no saved timestamp the elapsed time computed as
        // now minus this value comes out about 0.
        return (long) SPUtil.get(ContextHolder.getContext(),
                KEY_USER_INFO_UPDATE_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Save user info last update timestamp.
     *
     * @param timestamp the timestamp
     */
    public static void saveUserInfoLastUpdateTimestamp(long timestamp) {
        SPUtil.put(ContextHolder.getContext(), KEY_USER_INFO_UPDATE_TIMESTAMP, timestamp);
    }


    /**
     * Removes the token, flags, phone, role, user info, timestamp and selected room and area. The
     * avatar, version and permission flag are kept.
     */
    public static void clearAllUserInfo() {
        SPUtil.remove(ContextHolder.getContext(), KEY_USER_TOKEN);
        SPUtil.remove(ContextHolder.getContext(), KEY_USER_CHECKED);
        SPUtil.remove(ContextHolder.getContext(), KEY_USER_IS_LOGIN);
        SPUtil.remove(ContextHolder.getContext(), KEY_USER_PHONE);
        SPUtil.remove(ContextHolder.getContext(), KEY_USER_TYPE_NAME_SELECTED);
        SPUtil.remove(ContextHolder.getContext(), KEY_USER_TYPE_VALUE_SELECTED);
        SPUtil.remove(ContextHolder.getContext(), KEY_USER_TYPE_NAME_SELECTED);
        SPUtil.remove(ContextHolder.getContext(), KEY_USER_TYPE_VALUE_SELECTED);
        SPUtil.remove(ContextHolder.getContext(), KEY_USER_INFO);
        SPUtil.remove(ContextHolder.getContext(), KEY_USER_INFO_UPDATE_TIMESTAMP);
        SPUtil.remove(ContextHolder.getContext(), KEY_HOUSEHOLD_ROOM_ID);
        SPUtil.remove(ContextHolder.getContext(), KEY_HOUSEHOLD_AREA_ID);
    }

    public static String getUserPhone() {
        return (String) SPUtil.get(ContextHolder.getContext(), KEY_USER_PHONE, "");
    }

    public static void saveUserPhone(String phone) {
        SPUtil.put(ContextHolder.getContext(), KEY_USER_PHONE, phone);
    }

    public static void setUserLogin(boolean isLogin) {
        SPUtil.put(ContextHolder.getContext(), KEY_USER_IS_LOGIN, isLogin);
    }

    /**
     * The room id and area id are written together, so the two getters below return a matching
     * pair.
     */
    public static void saveSelectedRoomInfo(String roomId, String areaId) {
        SPUtil.put(ContextHolder.getContext(), KEY_HOUSEHOLD_ROOM_ID, roomId);
        SPUtil.put(ContextHolder.getContext(), KEY_HOUSEHOLD_AREA_ID, areaId);
    }

    public static String getSelectedRoomId() {
        return (String) SPUtil.get(ContextHolder.getContext(), KEY_HOUSEHOLD_ROOM_ID, "");
    }

    public static String getSelectedAreaId() {
        return (String) SPUtil.get(ContextHolder.getContext(), KEY_HOUSEHOLD_AREA_ID, "");
    }

    public static boolean isFirstRequestCameraAndRecordAudioPermissions() {
        // Defaults to true, so the result stays true until a setter stores false.
        return (boolean) SPUtil.get(ContextHolder.getContext(), KEY_PERMISSION_REQUESTED_RATIONALE_FIRST, true);
    }

    public static void setFirstRequestCameraAndRecordAudioPermissions(boolean isFirst) {
        SPUtil.put(ContextHolder.getContext(), KEY_PERMISSION_REQUESTED_RATIONALE_FIRST, isFirst);
    }

    public static String getAppVersion() {
        return (String) SPUtil.get(ContextHolder.getContext(), KEY_VERSION, "");
    }

    /**
     * The version is read back by getAppVersion and is kept by clearAllUserInfo.
     */
    public static void setAppVersion(String version) {
        SPUtil.put(ContextHolder.getContext(), KEY_VERSION, version);
    }
}
