/*
 * Converts objects to and from JSON through one shared Gson instance.
 */
package com.dortaria.backhome.util;

import com.google.gson.Gson;

/**
 * JSON 工具类
 */
public class JSONUtil {
    /**
     * Gson is thread-safe, so one static instance serves every call.
     */
    private static final Gson GSON = new Gson();

    private JSONUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static String toJSON(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Returns null for a null or empty string.
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here.
        return GSON.fromJson(json, clazz);
    }
}
