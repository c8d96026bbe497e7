/*
 * Decodes JSON text or parsed org.json values into Java objects of a requested type by trying a
 * fixed, ordered list of handlers. Text is first parsed into an array, an object or left as a
 * plain string. Each handler is then asked whether it takes the target class. The first one that
 * returns non-null wins, and the bean handler g is last.
 */
package com.alipay.a.a;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Json反序列化
 *
 */
public final class e {
    public static List<i> a = new ArrayList<i>();

    static {
        a.add(new l());
        a.add(new d());
        a.add(new c());
        a.add(new h());
        a.add(new k());
        a.add(new b_2());
        a.add(new a_2());
        a.add(new g());

    }

    /**
     * 反序列化
     * 
     * @param jsonArray Json对象
     * @return 反序列化结果，没有可处理的类型时为null
     */
    public static final Object a(Object jsonArray, Type type) {
        // Only the first non-null result counts, so a handler that declines by returning null
        // passes the value on. If no handler produces one, the result is null.
        for (i handler : a) {
            final Class clazz = com.alipay.a.b.a_2.a(type);
            if (handler.a(clazz)) {
                final Object decode = handler.a(jsonArray, type);
                if (decode != null) {
                    return decode;
                }
            }
        }
        return null;
    }

    /**
     * 解析Json字符串
     * 
     * @param text Json字符串
     */
    public static final Object a(String text, Type type) throws org.json.JSONException {
        if (text == null || text.length() == 0) {
            return null;
        }

        text = text.trim();

        Object jsonValue = null;
        if (text.startsWith("[") && text.endsWith("]")) {
            jsonValue = new org.json.JSONArray(text);
        } else if (text.startsWith("{") && text.endsWith("}")) {
            jsonValue = new org.json.JSONObject(text);
        } else {
            // Text that is neither bracketed nor braced is handed to the handlers as a plain
            // string.
            return a((Object) text, type);
        }
        return a(jsonValue, type);
    }
}
