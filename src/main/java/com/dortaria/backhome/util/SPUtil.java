/*
 * Stores and reads simple values in one app-private SharedPreferences file named by FILE_NAME. put
 * and get choose the typed accessor from the runtime class of the value or default, so a key
 * should be read with a default of the type it was written with. Writes go through the nested
 * compat helper, which applies asynchronously when apply exists and otherwise commits
 * synchronously.
 */
package com.dortaria.backhome.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortaria.backhome.annotations.NotProguard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SharePreference工具类
 */

public class SPUtil {
    /**
     * Public and not final, so reassigning it redirects every later call to a different
     * preferences file.
     */
    public static String FILE_NAME = "share_data";

    private SPUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * object must be non-null; types other than the five handled ones, such as Double, are stored
     * as their toString() text.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    /**
     * The default's class picks the getter, e.g. a default of 0 reads an int and 0L reads a long.
     * Reading a key stored under another type throws ClassCastException, and any other default
     * type, or null, returns null without reading.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.applyOrCommit(editor);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the class is initialized; null means the runtime has no apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        @NotProguard
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * Any failure invoking apply falls through to commit, so the edit is still written,
         * synchronously.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
            }
            editor.commit();
        }
    }
}
