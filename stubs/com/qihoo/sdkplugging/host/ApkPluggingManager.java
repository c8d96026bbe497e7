/*
 * Stand-in for the platform's plugin host (the plugin apps it loads can't be had): no plugin is
 * installed, so every check answers "not working", version 0, and the callers take their in-SDK
 * path; the commands are not carried out.
 */
package com.qihoo.sdkplugging.host;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class ApkPluggingManager {
    private static final ApkPluggingManager INSTANCE = new ApkPluggingManager();

    public static ApkPluggingManager getInstance() {
        return INSTANCE;
    }

    public static boolean apkPluginIsWork() {
        return false;
    }

    /** Opens the real-name screen of the plugin; there is none. */
    public static void openShiMingZhiUi(Intent intent) {
    }

    public boolean isPluginCanWork() {
        return false;
    }

    public int getMainPluginV() {
        return 0;
    }

    /** There is no plugin web view: the call is answered at once with no data. */
    public void startPluginFullScreenWebview(Intent intent, Activity activity, IDispatcherCallback callback) {
        if (callback != null) {
            callback.onFinished(null);
        }
    }

    public Object doPluggingCommand(int plugin, int module, int command, Object arg) {
        return null;
    }

    public void doPluginCommandFormHostToCurPlugin(int command, String json) {
    }

    public void notifyAllWorkPluginLoginStatusChange(boolean loggedIn) {
    }
}
