package com.qihoo.gamecenter.sdk.common.util;

import org.json.JSONObject;

/** Null-safe reads from a JSONObject. */
public final class JsonUtils2 {
    private JsonUtils2() {
    }

    /** The value as text, or "" when the object or the key is missing. */
    public static String getString(JSONObject json, String key) {
        // isNull is also true for a missing key, so both an absent key and a JSON null give "".
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        // A number or boolean value comes back as its text.
        return json.optString(key, "");
    }

    /** The nested object, or null. */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONObject(key);
    }
}
