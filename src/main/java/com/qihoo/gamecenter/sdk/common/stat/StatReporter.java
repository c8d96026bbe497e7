package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's stats: each event is kept among the recent ones and sent through the stats agent.
 */
public class StatReporter {
    /**
     * This is the cap on kept events; adding the 101st drops the oldest.
     */
    private static final int KEPT = 100;
    private static final LinkedList<Object[]> RECENT = new LinkedList<>();
    /**
     * The field is volatile so a context set on one thread is seen on others. init overwrites it,
     * while onEvent sets it only when none is set.
     */
    private static volatile Context context;

    /** Keeps the application's context; the first event's context serves when none is set. */
    public static void init(Context ctx) {
        if (ctx != null) {
            // The application context avoids holding an Activity past its life.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void onEvent(Context ctx, String eventId) {
        onEvent(ctx, eventId, null);
    }

    /** Keeps the event (id and a copy of its values) and hands it to the stats agent. */
    public static void onEvent(Context ctx, String eventId, Map<String, String> params) {
        // The first event's context, even a null one, is tried here. report(String) passes null
        // and so relies on an earlier context; while none is set, the agent is handed null.
        if (context == null) {
            init(ctx);
        }
        // Copying keeps later changes to the caller's map out of the kept event and the agent
        // call.
        Map<String, String> values = params == null ? new HashMap<>() : new HashMap<>(params);
        // RECENT is guarded by its own lock here and in getRecentEvents.
        synchronized (RECENT) {
            RECENT.add(new Object[]{eventId, values});
            if (RECENT.size() > KEPT) {
                RECENT.removeFirst();
            }
        }
        // Called outside the lock, so a slow agent call does not hold up other reporters.
        QHStatAgent.onEvent(context, eventId, values);
    }

    public static void report(Context ctx, String eventId) {
        onEvent(ctx, eventId, null);
    }

    public static void report(Context ctx, String eventId, Map<String, String> params) {
        onEvent(ctx, eventId, params);
    }

    public static void reportEvent(Context ctx, String eventId) {
        onEvent(ctx, eventId, null);
    }

    public static void reportEvent(Context ctx, String eventId, Map<String, String> params) {
        onEvent(ctx, eventId, params);
    }

    /** An order step: its id, whether it ends the order, whether it succeeded, and why not. */
    public static void report(Context ctx, boolean order, String stepId, boolean end, boolean success, String reason) {
        Map<String, String> values = new HashMap<>();
        values.put("order", String.valueOf(order));
        values.put("end", String.valueOf(end));
        values.put("success", String.valueOf(success));
        // Every value is text; reason is left out when null.
        if (reason != null) {
            values.put("reason", reason);
        }
        onEvent(ctx, stepId, values);
    }

    /** The ad attribution of a login, with the account's cookie. */
    public static void report(String cookie) {
        onEvent(null, "ad_login", buildParam("cookie", cookie));
    }

    public static void trackAmount(Context ctx, long amount) {
        onEvent(ctx, "pay_amount", buildParam("amount", String.valueOf(amount)));
    }

    public static Map<String, String> buildParam(String key, String value) {
        Map<String, String> values = new HashMap<>();
        values.put(key, value);
        return values;
    }

    public static Map<String, String> buildParams(String key, String value) {
        return buildParam(key, value);
    }

    public static Map<String, String> formatError(String error) {
        return buildParam("error", error);
    }

    public static Map<String, String> formatExtra(String extra) {
        return buildParam("extra", extra);
    }

    /** The recent events, oldest first, each {id, values}. */
    public static List<Object[]> getRecentEvents() {
        synchronized (RECENT) {
            // This copy lets callers iterate without the lock, but the arrays and value maps
            // inside are shared.
            return new ArrayList<>(RECENT);
        }
    }
}
