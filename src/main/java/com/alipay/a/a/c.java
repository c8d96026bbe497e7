/*
 * Writes an enum as its constant name and reads it back with Enum.valueOf. A value that is not a
 * string gives null, and an unknown name throws IllegalArgumentException.
 */
package com.alipay.a.a;

import java.lang.reflect.Type;

/**
 * 处理枚举类型：写为常量名
 */
public final class c implements i, j {
    @Override
    public boolean a(Class clazz) {
        return Enum.class.isAssignableFrom(clazz);
    }

    @Override
    public Object a(Object value) {
        return ((Enum) value).name();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object a(Object value, Type type) {
        return value instanceof String ? Enum.valueOf(com.alipay.a.b.a_2.a(type), (String) value) : null;
    }
}
