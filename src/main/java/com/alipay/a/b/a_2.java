/*
 * Type helpers used by the JSON handlers: the erased Class of any reflective Type, and the
 * simple-type test.
 */
package com.alipay.a.b;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * 类型工具
 */
public final class a_2 {
    private static final List<Class> SIMPLE = Arrays.<Class>asList(String.class, Boolean.class,
            Character.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class);

    /**
     * 取类型的原始Class；类型变量和通配符为Object
     */
    public static Class a(Type type) {
        if (type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            return a(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            // A generic array erases to the array class of its erased component, which is obtained
            // from a zero-length instance. For example, List<String>[] gives the class of List[].
            return Array.newInstance(a(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        // Type variables and wildcards erase to Object, not to their bounds.
        return Object.class;
    }

    /**
     * 是否简单类型：基本类型、其包装类型和String
     */
    public static boolean a(Class clazz) {
        // isPrimitive is also true for void.class.
        return clazz.isPrimitive() || SIMPLE.contains(clazz);
    }
}
