/*
 * Registers and unregisters receivers for the login action and sends that action as a broadcast
 * addressed to the app's own package.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;

/**
 * The SDK's login broadcast (extras login_success, packagename), kept inside the app.
 */
public class LoginReceiverHelper {
    public static final String ACTION_LOGIN = "com.qihoo.gamecenter.sdk.action_login_status";

    public static void register(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_LOGIN);
        // The not-exported flag exists from API 33. With it, only broadcasts from this app reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // Catching it makes a repeated unregister harmless.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            TraceLog.debug("LoginReceiverHelper", "receiver not registered");
        }
    }

    /** Sent after a login, by the SDK's after-login prefetch, and with false at logout. */
    public static void sendLoginBroadcast(Context context, boolean success) {
        Intent intent = new Intent(ACTION_LOGIN);
        // setPackage limits delivery to receivers in this package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("login_success", success);
        intent.putExtra("packagename", context.getPackageName());
        context.sendBroadcast(intent);
    }
}
