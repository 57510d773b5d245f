/*
 * Builds a door request signature: the start time in whole seconds, the door id and a fixed key
 * string are joined as query-style text and hashed with MD5Util.
 */
package com.dortaria.backhome.household.util;

import com.dortaria.backhome.util.MD5Util;

public class DoorSignUtil {

    private DoorSignUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static String generateSign(long startTimeMillis, String doorId) {
        // Integer division drops the milliseconds, e.g. 1500999 ms gives t=1500.
        long startTimeSecond = startTimeMillis / 1000;
        StringBuilder msg = new StringBuilder();
        msg.append("t=").append(startTimeSecond).append("&doorId=").append(doorId).append
                ("&secretKey=").append("YOUR_DOOR_SECRET_KEY");
        return MD5Util.getMd5String(msg.toString());
    }
}
