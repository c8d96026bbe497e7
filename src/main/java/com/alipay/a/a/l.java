/*
 * Handles primitives, their wrappers and String. Writing returns the value unchanged. Reading
 * converts the JSON value through its text form, or through its own Number when it is one.
 */
package com.alipay.a.a;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * 处理简单类型：基本类型、其包装类型和String
 */
public final class l implements i, j {
    @Override
    public boolean a(Class clazz) {
        return com.alipay.a.b.a_2.a(clazz);
    }

    @Override
    public Object a(Object value) {
        return value;
    }

    @Override
    public Object a(Object value, Type type) {
        // JSONObject.NULL, the JSON null marker, counts as null.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        final Class clazz = com.alipay.a.b.a_2.a(type);
        final String text = value.toString();
        if (clazz == String.class) {
            return text;
        } else if (clazz == boolean.class || clazz == Boolean.class) {
            // Only "true", in any letter case, gives true. Any other text gives false.
            return Boolean.valueOf(text);
        } else if (clazz == char.class || clazz == Character.class) {
            // Empty text throws StringIndexOutOfBoundsException.
            return text.charAt(0);
        }
        // Text that is not a Number is parsed as a BigDecimal, so "12.9" read as int gives 12.
        // Text that is not numeric throws NumberFormatException. Narrowing wraps around, so 300
        // read as byte gives 44.
        final Number number = value instanceof Number ? (Number) value : new BigDecimal(text);
        if (clazz == int.class || clazz == Integer.class) {
            return number.intValue();
        } else if (clazz == long.class || clazz == Long.class) {
            return number.longValue();
        } else if (clazz == double.class || clazz == Double.class) {
            return number.doubleValue();
        } else if (clazz == float.class || clazz == Float.class) {
            return number.floatValue();
        } else if (clazz == short.class || clazz == Short.class) {
            return number.shortValue();
        } else if (clazz == byte.class || clazz == Byte.class) {
            return number.byteValue();
        }
        return null;
    }
}
