package com.qihoo.gamecenter.sdk.suspend.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import java.util.HashMap;

/**
 * Float-menu stats that name the plugin package they are about.
 */
public class StatReporterWithGamesdk {
    public static void reportEvent(String event, String pkg, Context context) {
        HashMap<String, String> params = new HashMap<>();
        // A null package is sent as "", so the pkg param is always present.
        params.put("pkg", pkg == null ? "" : pkg);
        StatReporter.reportEvent(context, event, params);
    }
}
