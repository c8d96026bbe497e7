package com.qihoo.gamecenter.sdk.common.cache;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps an answer whose JSON carries a "policy" object with "cache" seconds, and hands it back in
 * place of a failed (empty) answer to the same url while it is fresh. Off while a login runs.
 */
public final class ResponseCache {
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<String, Object[]>();
    private static volatile boolean enabled = true;

    private ResponseCache() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /** The body to use instead of body, or null to keep it. */
    public static String handlePolicy(String url, String body) {
        // null tells the caller to keep its own body. While disabled, nothing is stored or served.
        if (!enabled || url == null) {
            return null;
        }
        // An empty body is a failed answer; a kept one is served only until its wall-clock expiry.
        if (TextUtils.isEmpty(body)) {
            Object[] entry = CACHE.get(url);
            if (entry != null && (Long) entry[1] > System.currentTimeMillis()) {
                return (String) entry[0];
            }
            return null;
        }
        try {
            JSONObject policy = new JSONObject(body).optJSONObject("policy");
            // A missing policy or a cache of 0 or less keeps nothing, and an older entry stays
            // until it expires.
            long seconds = policy == null ? 0 : policy.optLong("cache", 0);
            if (seconds > 0) {
                // "cache":60 keeps the body for 60 000 ms from now. Entries are only replaced,
                // never removed; old ones are just ignored.
                CACHE.put(url, new Object[]{body, System.currentTimeMillis() + seconds * 1000});
            }
        } catch (Exception e) {
            // not JSON: nothing to keep
        }
        return null;
    }

    /** The "from" the stats name this install by: its channel. */
    public static String getFrom(Context context) {
        return CommonUtils.getChannel(context);
    }
}
