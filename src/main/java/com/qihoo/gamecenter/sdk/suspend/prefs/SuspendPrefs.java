package com.qihoo.gamecenter.sdk.suspend.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.util.SpUtils;

/**
 * The float icon's stored values: the forum URL the server names (with the support settings), and
 * whether the live room was opened.
 */
public class SuspendPrefs {
    /**
     * Private to this app.
     */
    private static final String FILE = "qihoo_sdk_suspend";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Kept under the key SupportConfig.getBbsUrl reads (blanked in the files), as the user config's forum address is. */
    public static void setBbsUrl(Context context, String url) {
        // Written through SpUtils, not into the qihoo_sdk_suspend file.
        SpUtils.putString(context, "", url);
    }

    public static void setWukongOpened(Context context, boolean opened) {
        // apply writes in the background, but the new value can be read at once.
        prefs(context).edit().putBoolean("wukong_opened", opened).apply();
    }
}
