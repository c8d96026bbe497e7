/*
 * Stores a per-user activation flag in LoginPrefs under a key made from the user id; a user never
 * stored reads as not activated.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.LoginPrefs;

/**
 * Remembers which users passed the invite-code gate.
 */
public class ActivationCache {
    public static void setActivated(Context context, String userId, boolean activated) {
        LoginPrefs.putBoolean(context, "login_activated_" + userId, activated);
    }

    public static boolean isActivated(Context context, String userId) {
        return LoginPrefs.getBoolean(context, "login_activated_" + userId, false);
    }
}
