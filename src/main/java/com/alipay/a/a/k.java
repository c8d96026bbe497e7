/*
 * Used for reading only. It accepts target classes that JSONObject or JSONArray can be assigned
 * to, Object included. It passes the JSON value through unchanged when it is an instance of the
 * target's raw class, and otherwise returns null.
 */
package com.alipay.a.a;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * 目标类型为Object、JSONObject或JSONArray时，原样返回Json值（只用于反序列化）
 */
public final class k implements i {
    @Override
    public boolean a(Class clazz) {
        return clazz.isAssignableFrom(JSONObject.class) || clazz.isAssignableFrom(JSONArray.class);
    }

    @Override
    public Object a(Object value, Type type) {
        return com.alipay.a.b.a_2.a(type).isInstance(value) ? value : null;
    }
}
