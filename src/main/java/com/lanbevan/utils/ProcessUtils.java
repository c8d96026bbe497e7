/*
 * Scans the running process list for an exact name match. It returns false if the ActivityManager
 * or the list is null.
 */
package com.lanbevan.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.List;

public class ProcessUtils {
    /** 名为processName的进程是否在运行(新系统只能看到本应用的进程) */
    public static boolean isRunning(String processName) {
        ActivityManager am = (ActivityManager) Matrix.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo p : list) {
                // The match is exact, so "com.x" does not match a process named "com.x:remote".
                if (processName.equals(p.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
