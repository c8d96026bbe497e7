package com.qihoo.gamecenter.sdk.common.util;

import java.lang.reflect.Method;

/** Reads an Android system property (android.os.SystemProperties, a hidden class). */
public final class SystemPropUtils {
    private SystemPropUtils() {
    }

    /** The property's value, or "" when it is unset or cannot be read. */
    public static String get(String name) {
        try {
            // The two-argument get returns the given default, "", for an unset property.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            Object value = get.invoke(null, name, "");
            return value == null ? "" : (String) value;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getProperty(String name) {
        return get(name);
    }
}
