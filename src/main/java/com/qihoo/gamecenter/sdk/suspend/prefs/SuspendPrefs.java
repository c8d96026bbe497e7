package com.qihoo.gamecenter.sdk.suspend.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The float icon's stored values: the forum URL the server names, and whether the live room was
 * opened.
 */
public class SuspendPrefs {
    private static final String FILE = "qihoo_sdk_suspend";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void setBbsUrl(Context context, String url) {
        prefs(context).edit().putString("bbs_url", url).apply();
    }

    public static void setWukongOpened(Context context, boolean opened) {
        prefs(context).edit().putBoolean("wukong_opened", opened).apply();
    }
}
