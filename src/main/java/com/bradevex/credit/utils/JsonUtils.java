package com.bradevex.credit.utils;

import com.google.gson.JsonElement;

/**
 * Null-safe reads of JSON values: a missing or null value gives null or 0.
 */
public class JsonUtils {

    public static String getJsonString(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    public static int getJsonInt(JsonElement element) {
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }
}
