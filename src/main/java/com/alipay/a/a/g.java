/*
 * Serves as the fallback handler that accepts every class, mapping plain objects field by field.
 * Serializing walks the runtime class and each superclass below Object and puts every non-null
 * field value, converted by f.b, into a map sorted by field name. Deserializing creates the target
 * with its no-argument constructor. It then sets every declared field whose name appears in the
 * JSON object, decoding each value by the field's generic type. Any failure is rethrown unchecked.
 */
package com.alipay.a.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

/**
 * 处理Bean类型Json对象
 *
 */
public final class g implements i, j {
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean a(Class clazz) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object a(Object value) {

        Map<String, Object> beanMap = new TreeMap<String, Object>();

        try {
            final Object object = value;

            // Fields of all access levels, static ones included, are read at each level. A
            // superclass field with the same name as a subclass field is put later and replaces
            // the subclass value in the map.
            for (Class clazz = object.getClass();; clazz = clazz.getSuperclass()) {
                Field[] declaredFields = clazz.getDeclaredFields();

                if (clazz.equals(Object.class)) {
                    break;
                }

                if (declaredFields == null || declaredFields.length <= 0) {
                    continue;
                }

                for (Field field : declaredFields) {
                    // this$0 is the compiler's reference to an enclosing instance, so it is left
                    // out.
                    if (field == null || object == null || "this$0".equals(field.getName())) {
                        continue;
                    }

                    Object jsonValue = null;
                    boolean accessibleValue = field.isAccessible();
                    field.setAccessible(true);
                    final Object propertyObject = field.get(object);
                    // Null fields are left out entirely rather than written as JSON null.
                    if (propertyObject != null) {
                        field.setAccessible(accessibleValue);
                        jsonValue = f.b(propertyObject);
                    }

                    if (jsonValue != null) {
                        beanMap.put(field.getName(), jsonValue);
                    }

                }

            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

        return beanMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object a(Object value, Type type) {
        try {
            if (value.getClass().equals(org.json.JSONObject.class) == false) {
                return null;
            }

            final org.json.JSONObject jsonObject = (org.json.JSONObject) value;

            // The type must be a plain Class; a parameterized bean type fails this cast and is
            // rethrown.
            Class clazzInstance = (Class) type;

            final Object object = clazzInstance.newInstance();

            Class clazz = clazzInstance;

            for (;; clazz = clazz.getSuperclass()) {
                if (clazz.equals(Object.class)) {
                    break;
                }

                Field[] declaredFields = clazz.getDeclaredFields();

                if (declaredFields == null || declaredFields.length <= 0) {
                    continue;
                }

                for (Field field : declaredFields) {
                    final String name = field.getName();
                    final Type genericType = field.getGenericType();

                    // Fields with no matching key keep whatever the constructor set.
                    if (jsonObject.has(name)) {
                        final Object jsonValue = jsonObject.get(name);
                        field.setAccessible(true);
                        final Object deserialize = e.a(jsonValue, genericType);
                        field.set(object, deserialize);
                    }

                }

            }

            return object;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 不经声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure lets a checked exception leave this method undeclared. The method always
        // throws; its return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
