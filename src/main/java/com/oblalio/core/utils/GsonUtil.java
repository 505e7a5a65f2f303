package com.oblalio.core.utils;

import com.google.gson.Gson;

public class GsonUtil {

    /** The object that the JSON describes, or null when it cannot be read. */
    public static <T> T getJsonObject(String json, Class<T> clazz) {
        try {
            // Gson also gives null for null or empty input, so callers must check for null.
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e("GsonUtil: " + e);
            return null;
        }
    }
}
