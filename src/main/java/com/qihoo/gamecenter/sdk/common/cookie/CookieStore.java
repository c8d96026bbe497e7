package com.qihoo.gamecenter.sdk.common.cookie;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/** The cookies the servers set, by name, sent back with later requests. */
public final class CookieStore {
    /**
     * Insertion order is kept; replacing a name keeps its first position. Held in memory only, so
     * a new process starts empty.
     */
    private static final Map<String, String> COOKIES = new LinkedHashMap<String, String>();

    private CookieStore() {
    }

    /** Keeps each "name=value[; attributes]" cookie, replacing one of the same name. */
    public static synchronized void save(String[] cookies) {
        if (cookies == null) {
            return;
        }
        for (String cookie : cookies) {
            if (TextUtils.isEmpty(cookie)) {
                continue;
            }
            // Attributes after the first ';' are dropped; "Q=a; path=/" keeps "Q=a".
            String pair = cookie.split(";", 2)[0].trim();
            int eq = pair.indexOf('=');
            // A pair with no '=' or an empty name ("=x") is skipped.
            if (eq > 0) {
                COOKIES.put(pair.substring(0, eq), pair);
            }
        }
    }

    /** "a=1;b=2;" or "" when none is kept. */
    public static synchronized String getCookie() {
        StringBuilder sb = new StringBuilder();
        for (String pair : COOKIES.values()) {
            sb.append(pair).append(';');
        }
        return sb.toString();
    }
}
