/*
 * Maps JSON arrays to and from Java collections for the serializer and deserializer handler lists.
 * Serializing turns each element into its JSON form through f.b and returns a plain list.
 * Deserializing accepts only an exact JSONArray and picks a concrete collection for the declared
 * type. Each element is then decoded through e.a using the type's first generic argument.
 */
package com.alipay.a.a;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * 处理Collection类型Json对象
 *
 */
public final class b_2 implements i, j {
    /**
     * 创建Collection实例
     *
     * @param clazz Collection类型
     */
    public static Collection a(Class clazz, Type type) {
        Collection c = null;

        // Branch order decides the result: each test asks whether clazz is a supertype of the
        // candidate. Collection, Set and AbstractSet all accept HashSet, so they get a HashSet.
        // List reaches the ArrayList branch, and SortedSet gets a TreeSet. Any other type is
        // created through its no-argument constructor, and failures become
        // IllegalArgumentException.
        if (clazz == AbstractCollection.class) {
            c = new ArrayList();
        } else if (clazz.isAssignableFrom(HashSet.class)) {
            c = new HashSet();
        } else if (clazz.isAssignableFrom(LinkedHashSet.class)) {
            c = new LinkedHashSet();
        } else if (clazz.isAssignableFrom(TreeSet.class)) {
            c = new TreeSet();
        } else if (clazz.isAssignableFrom(ArrayList.class)) {
            c = new ArrayList();
        } else if (clazz.isAssignableFrom(EnumSet.class)) {
            // The enum class comes from the type's first generic argument; without one, Object is
            // passed to noneOf.
            Type elementType = Object.class;
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) type;
                elementType = parameterizedType.getActualTypeArguments()[0];
            }
            c = EnumSet.noneOf((Class) elementType);
        } else {
            try {
                c = (Collection) clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("create instane error, class " + clazz.getName());
            }
        }
        return c;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean a(Class clazz) {
        return Collection.class.isAssignableFrom(clazz);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object a(Object value) {
        final Iterable<Object> collections = (Iterable<Object>) value;
        List<Object> jsonArraysByCollection = new ArrayList<Object>();
        for (Object collection : collections) {
            jsonArraysByCollection.add(f.b(collection));
        }

        return jsonArraysByCollection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object a(Object value, Type type) {
        // Returning null for anything other than an exact JSONArray lets e.a try the next handler.
        if (value.getClass().equals(org.json.JSONArray.class) == false) {
            return null;
        }

        final Class clazz = com.alipay.a.b.a_2.a(type);

        final org.json.JSONArray jsonArray = (org.json.JSONArray) value;

        Collection valueCollection = a(clazz, type);

        // A raw collection type gives no element type to decode with, so it is rejected.
        if (type instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) type;
            final Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
            final Type elementType = actualTypeArguments[0];
            for (int i = 0; i < jsonArray.length(); i++) {
                final Object jsonObject = jsonArray.opt(i);
                final Object deserialize = e.a(jsonObject, elementType);
                valueCollection.add(deserialize);
            }
        } else {
            throw new IllegalArgumentException("Does not support the implement for generics.");
        }

        return valueCollection;
    }
}
