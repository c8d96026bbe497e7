package com.qihoo.gamecenter.sdk.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/** Builds the JSON strings the HTTP layer and the stats hand on. */
public final class ResultBuilder {
    private ResultBuilder() {
    }

    /**
     * {"error_code":code,"error_msg":message,"content":content}. A content that is a JSON object is
     * put as that object (callers read content.data...); a null content becomes "".
     */
    public static String build(int errorCode, String errorMsg, String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", errorCode);
            json.put("error_msg", errorMsg == null ? "" : errorMsg);
            // Content is first put as text, so if the parse below fails the text stays.
            json.put("content", content == null ? "" : content);
            // trim lets leading whitespace through; content starting with "[" stays text.
            if (content != null && content.trim().startsWith("{")) {
                // new JSONObject throws on malformed text; the catch then keeps the string put
                // above.
                json.put("content", new JSONObject(content));
            }
        } catch (Exception e) {
            // keys are fixed and values are strings: put cannot fail
        }
        return json.toString();
    }

    /** A JSON object with the map's entries. */
    public static String build(Map<?, ?> map) {
        return toJson(map);
    }

    /** "k1=v1; k2=v2" from the map's entries, skipping empty values. */
    public static String buildCookieString(Map<?, ?> cookies) {
        StringBuilder sb = new StringBuilder();
        if (cookies != null) {
            for (Map.Entry<?, ?> e : cookies.entrySet()) {
                // Example: {a=1, b=""} gives "a=1". The order follows the map's iteration.
                if (e.getValue() == null || String.valueOf(e.getValue()).length() == 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    /** JSON text of a map, collection, array or plain value. */
    public static String toJson(Object value) {
        return String.valueOf(wrap(value));
    }

    private static Object wrap(Object value) {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys go through String.valueOf, so a null key becomes "null".
                    json.put(String.valueOf(e.getKey()), wrap(e.getValue()));
                } catch (Exception ignored) {
                    // a non-finite number is left out
                }
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object o : (Collection<?>) value) {
                array.put(wrap(o));
            }
            return array;
        }
        // Null becomes JSONObject.NULL, so toJson(null) is "null"; arrays and other values go to
        // JSONObject.wrap.
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }
}
