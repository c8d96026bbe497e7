/*
 * Converts maps in both directions. Writing copies a Map into an insertion-ordered map with string
 * keys and each value passed through f.b. Reading takes a JSONObject and picks a Map class from
 * the target type, then converts every key and value through e.a using the type's key and value
 * arguments.
 */
package com.alipay.a.a;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 处理Map类型Json对象
 */
public final class a_2 implements i, j {
    @Override
    public boolean a(Class clazz) {
        return Map.class.isAssignableFrom(clazz);
    }

    @Override
    public Object a(Object value) {
        // Keys are turned into text with String.valueOf, so a null key becomes "null". Two keys
        // with the same text collide, and the later one wins.
        Map<String, Object> jsonMap = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            jsonMap.put(String.valueOf(entry.getKey()), f.b(entry.getValue()));
        }
        return jsonMap;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object a(Object value, Type type) {
        // The class must be exactly JSONObject, so subclasses also give null.
        if (value.getClass().equals(JSONObject.class) == false) {
            return null;
        }
        final JSONObject jsonObject = (JSONObject) value;
        final Class clazz = com.alipay.a.b.a_2.a(type);
        // A raw Map target with no type arguments converts both keys and values as Object.
        final Type[] keyValue = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        final Map map;
        // Targets such as Map or AbstractMap accept a HashMap, and SortedMap gets a TreeMap. Any
        // other class needs a public no-argument constructor, or an IllegalArgumentException is
        // thrown.
        if (clazz.isAssignableFrom(HashMap.class)) {
            map = new HashMap();
        } else if (clazz.isAssignableFrom(TreeMap.class)) {
            map = new TreeMap();
        } else {
            try {
                map = (Map) clazz.newInstance();
            } catch (Exception ex) {
                throw new IllegalArgumentException("create instane error, class " + clazz.getName());
            }
        }
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            map.put(e.a((Object) key, keyValue[0]), e.a(jsonObject.opt(key), keyValue[1]));
        }
        return map;
    }
}
