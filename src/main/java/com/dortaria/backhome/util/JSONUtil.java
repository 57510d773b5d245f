package com.dortaria.backhome.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON text to and from objects, with Gson.
 */
public class JSONUtil {
    private static final Gson GSON = new Gson();

    public static String toJSON(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null when the text isn't JSON of that shape.
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
