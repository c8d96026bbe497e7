/*
 * Both launch methods go through launch. launch asks the package manager for the plugin's launch
 * intent and starts it in a new task, with the page name, the login flag and the host app's
 * package as extras. setWukongOpened only stores a flag in SuspendPrefs.
 */
package com.qihoo.gamecenter.sdk.suspend.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.suspend.prefs.SuspendPrefs;

/**
 * Starts the plugin apps the float menu names (the personal centre, the live room) by their
 * package; a plugin that is not installed gets a toast.
 */
public class PluginLauncher {

    /**
     * Callers must handle RemoteException because of this throws clause.
     */
    public static boolean launchPersonal(Context context, String pkgName, boolean fromLogin) throws RemoteException {
        return launch(context, pkgName, "personal", fromLogin);
    }

    public static boolean launchWukong(Context context, String pkgName, boolean fromLogin) {
        return launch(context, pkgName, "wukong", fromLogin);
    }

    public static void setWukongOpened(Context context, boolean opened) {
        SuspendPrefs.setWukongOpened(context, opened);
    }

    private static boolean launch(Context context, String pkgName, String page, boolean fromLogin) {
        // A null package name is treated like a plugin that is not installed.
        Intent intent = pkgName == null ? null : context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            TraceLog.debug("PluginLauncher", "plugin not installed: ", pkgName);
            ToastUtil.show(context, "插件未安装");
            return false;
        }
        // Needed because the context may not be an activity, and starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("page", page);
        intent.putExtra("from_login", fromLogin);
        intent.putExtra("pkg_name", context.getPackageName());
        context.startActivity(intent);
        return true;
    }
}
