/*
 * Serializes Java objects to JSON text. b walks an ordered handler list and takes the first
 * non-null intermediate value. a then writes that value as a quoted string, a JSONArray or a
 * JSONObject, depending on its class. Null input gives null. Unlike the deserializer's list, this
 * list has no k handler.
 */
package com.alipay.a.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Json序列化
 * 
 */
public final class f {
    public static List<j> a = new ArrayList<j>();

    static {
        a.add(new l());
        a.add(new d());
        a.add(new c());
        a.add(new h());
        a.add(new b_2());
        a.add(new a_2());
        a.add(new g());
    }

    /**
     * 序列化
     * 
     * @param toJsonObject Java Bean
     * @throws IllegalArgumentException 如果是不支持的Class类型
     */
    @SuppressWarnings("unchecked")
    public static String a(Object toJsonObject) {
        if (toJsonObject == null) {
            return null;
        }

        final Object jsonValue = b(toJsonObject);

        // Values accepted by com.alipay.a.b.a_2.a are written as the JSON-quoted form of their
        // toString(). Collections are cast to List, which holds for the ArrayList that b_2
        // returns.
        if (com.alipay.a.b.a_2.a(jsonValue.getClass())) {
            return org.json.JSONObject.quote(jsonValue.toString());
        } else if (Collection.class.isAssignableFrom(jsonValue.getClass())) {
            final List<Object> collection = (List<Object>) jsonValue;
            final org.json.JSONArray jsonArray = new org.json.JSONArray(collection);
            return jsonArray.toString();
        } else if (Map.class.isAssignableFrom(jsonValue.getClass())) {
            final Map<Integer, Object> map = (Map<Integer, Object>) jsonValue;
            return new org.json.JSONObject(map).toString();
        } else {
            throw new IllegalArgumentException("Unsupported Class : " + jsonValue.getClass());
        }
    }

    public static Object b(Object clazzInstance) {
        if (clazzInstance == null) {
            return null;
        }
        // 遍历 handler
        for (j handler : a) {
            // A handler must both accept the runtime class and return non-null; otherwise the loop
            // moves on.
            if (handler.a(clazzInstance.getClass())) {
                Object o = handler.a(clazzInstance);
                if (o != null) {
                    return o;
                }
            }
        }
        throw new IllegalArgumentException("Unsupported Class : " + clazzInstance.getClass());
    }

}
