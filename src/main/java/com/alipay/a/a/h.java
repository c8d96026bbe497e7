/*
 * Writes any array, primitive or not, as a List with each element passed through f.b. Reads a
 * JSONArray into a new array of the target's element class.
 */
package com.alipay.a.a;

import org.json.JSONArray;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理数组类型
 */
public final class h implements i, j {
    @Override
    public boolean a(Class clazz) {
        return clazz.isArray();
    }

    @Override
    public Object a(Object value) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < Array.getLength(value); i++) {
            list.add(f.b(Array.get(value, i)));
        }
        return list;
    }

    @Override
    public Object a(Object value, Type type) {
        if (!(value instanceof JSONArray)) {
            return null;
        }
        final JSONArray jsonArray = (JSONArray) value;
        // A generic array type such as T[] or List<String>[] supplies its generic component type.
        // A plain array class supplies getComponentType.
        final Type elementType = type instanceof GenericArrayType
                ? ((GenericArrayType) type).getGenericComponentType()
                : com.alipay.a.b.a_2.a(type).getComponentType();
        // The array is created with the raw element class, so List<String>[] produces a List[] of
        // the same length as the JSON array.
        final Object array = Array.newInstance(com.alipay.a.b.a_2.a(elementType), jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // For a primitive element class, a null from e.a makes Array.set throw
            // IllegalArgumentException.
            Array.set(array, i, e.a(jsonArray.opt(i), elementType));
        }
        return array;
    }
}
