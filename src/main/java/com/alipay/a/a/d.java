/*
 * Stores a Date as epoch milliseconds. Reading accepts a Number or a decimal string, so "1500"
 * gives the Date at 1500 ms. A string that is not a number throws NumberFormatException, and any
 * other type gives null.
 */
package com.alipay.a.a;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 处理Date类型：写为毫秒数
 */
public final class d implements i, j {
    @Override
    public boolean a(Class clazz) {
        return Date.class.isAssignableFrom(clazz);
    }

    @Override
    public Object a(Object value) {
        return ((Date) value).getTime();
    }

    @Override
    public Object a(Object value, Type type) {
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return value instanceof String ? new Date(Long.parseLong((String) value)) : null;
    }
}
