package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's settings store: one SharedPreferences file unless a caller names another. */
public final class SpUtils {
    public static final String FILE_NAME = "gamecenter_sdk_prefs";

    private SpUtils() {
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        // A null fileName means FILE_NAME; MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(fileName == null ? FILE_NAME : fileName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "", null);
    }

    public static String getString(Context context, String key, String def) {
        return getString(context, key, def, null);
    }

    /** A value stored as an int or boolean is returned as its text rather than throwing. */
    public static String getString(Context context, String key, String def, String fileName) {
        // Reading through getAll avoids the ClassCastException the typed getters throw on a value
        // of another type.
        Object value = prefs(context, fileName).getAll().get(key);
        return value == null ? def : String.valueOf(value);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    /** A value stored as text is parsed; one that is not a number gives def. */
    public static int getInt(Context context, String key, int def) {
        Object value = prefs(context, null).getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            // A stored Long outside int range, or text such as "1.5", gives def.
            return value == null ? def : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        Object value = prefs(context, null).getAll().get(key);
        // Only the text "true", in any case, reads as true; a stored int 1 reads as false.
        return value == null ? def : Boolean.parseBoolean(String.valueOf(value));
    }

    /** Stores a Boolean, Integer or Long as itself and anything else as its text. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, null).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A Float, Double or any other object is stored as text, so getInt on it may give def.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // commit writes before returning, blocking the calling thread meanwhile.
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }
}
