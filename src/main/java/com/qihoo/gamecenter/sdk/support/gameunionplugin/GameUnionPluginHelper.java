package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * Hands links to the game-union plugin when the plugin host has one working; otherwise the
 * caller keeps the link.
 */
public class GameUnionPluginHelper {

    public static boolean loadUrl(Activity activity, String url) {
        // Same as handleUrl; the result tells whether the plugin took the link.
        return handleUrl(activity, url);
    }

    /** True when the plugin took the link. */
    public static boolean handleUrl(Context context, String url) {
        return handleUrl(context, url, null);
    }

    private static boolean handleUrl(Context context, String url, String params) {
        // An empty url, a context that is not an Activity, or a plugin that can't work leaves the
        // link to the caller.
        if (TextUtils.isEmpty(url) || !(context instanceof Activity)
                || !ApkPluggingManager.getInstance().isPluginCanWork()) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra("page_url", url);
        // params may be null; handleUrl(context, url) passes none.
        intent.putExtra("plugin_params", params);
        ApkPluggingManager.getInstance().startPluginFullScreenWebview(intent, (Activity) context, null);
        return true;
    }

    /** Opens the link with its parameters in the plugin, or as a web page when there is no plugin. */
    public static void launch(Activity activity, String url, String params) {
        if (!handleUrl(activity, url, params)) {
            // The fallback page opens with from "gameunion" and without params.
            BbsLauncher.launch(activity, new Intent(), url, "gameunion", null);
        }
    }
}
