/*
 * Stand-in for the platform's memory-clear service (not to be had): boot() asks the system to end
 * the other packages' background processes, the part an app may do itself.
 */
package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

public class ProcessClearWrapper {
    private final Context context;

    public ProcessClearWrapper(Context context) {
        this.context = context;
    }

    /** Returns how many packages were asked to end. */
    public int boot() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int count = 0;
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (!info.packageName.equals(context.getPackageName())) {
                am.killBackgroundProcesses(info.packageName);
                count++;
            }
        }
        return count;
    }
}
