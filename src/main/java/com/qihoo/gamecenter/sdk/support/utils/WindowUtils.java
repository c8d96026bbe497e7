package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;

/**
 * Window helpers of the support screens.
 */
public class WindowUtils {

    /** Turns the container to landscape or portrait, as the game runs. */
    public static void setLandscape(boolean landscape, Activity activity) {
        if (activity != null) {
            // Fixed landscape or portrait, with no sensor variants. A null activity is ignored.
            activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Another name of {@link #setLandscape}. */
    public static void setOrientation(boolean landscape, Activity activity) {
        // Only delegates, so any change belongs in setLandscape.
        setLandscape(landscape, activity);
    }

    /** The host app's WeChat app id, from its manifest meta-data gamecenter.weixin.appid, or "". */
    public static String getWeixinAppId(Context context) {
        // Read from the manifest on every call; nothing is cached.
        return CommonUtils.getMeta(context, "gamecenter.weixin.appid");
    }

    /** Called by the float icon after a login; the windows here keep no login state. */
    public static void onLoginSuccess() {
    }
}
