/* Stand-in for the host SDK (which can't be had): a JSON object's keys as texts. */
package com.synono.sdk.openapi.base.open.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {
    /** Each key of the JSON object with its value as text (a nested object as its JSON text); empty for null or bad JSON. */
    public static Map<String, String> getKeyMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                map.put(key, value == JSONObject.NULL ? null : value.toString());
            }
        } catch (Exception e) {
            map.clear();
        }
        return map;
    }
}
