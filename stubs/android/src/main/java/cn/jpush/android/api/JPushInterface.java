/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface. Push is an outside service: here the
 * alias and the stopped state are kept in the app's preferences, and the connection state is
 * "connected" unless push is stopped.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_STOPPED = "stopped";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        preferences(context).edit().putString(KEY_ALIAS, alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        preferences(context).edit().remove(KEY_ALIAS).apply();
    }

    public static void stopPush(Context context) {
        preferences(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        preferences(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    /**
     * Reports connected without any network, unlike JPush, whose value follows the live link to
     * its push server.
     */
    public static boolean getConnectionState(Context context) {
        return !preferences(context).getBoolean(KEY_STOPPED, false);
    }
}
