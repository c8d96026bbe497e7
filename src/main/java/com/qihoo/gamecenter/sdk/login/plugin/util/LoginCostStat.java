/*
 * Sends one StatReporter event, 360sdk_login_cost, whose only entry, cost, is the given duration
 * in milliseconds as decimal text; for example 1500 is sent as "1500".
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import java.util.HashMap;

/**
 * Reports how long a login took.
 */
public class LoginCostStat {
    public static void record(Context context, long millis) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cost", String.valueOf(millis));
        StatReporter.onEvent(context, "360sdk_login_cost", map);
    }
}
