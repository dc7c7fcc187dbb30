/*
 * Parses JSON into objects or lists and turns objects back into JSON, all through one shared Gson
 * instance.
 */
package com.calvira.sdk.util.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON conversion through Gson.
 */
public class ConvertUtil {

    private static final Gson GSON = new Gson();

    public static <T> T dataSwitch(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonToList(String json, Class<T> elementType) {
        // A parameterized TypeToken makes Gson build elementType elements instead of generic maps.
        return (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, elementType).getType());
    }

    public static String objToString(Object object) {
        return GSON.toJson(object);
    }
}
