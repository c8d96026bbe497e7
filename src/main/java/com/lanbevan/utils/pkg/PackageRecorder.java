/*
 * Saves the current time under the package name in private preferences, replacing any earlier
 * time.
 */
package com.lanbevan.utils.pkg;

import android.content.Context;

/**
 * 记录开始安装的包及时间
 */
public class PackageRecorder {
    public static void record(Context context, String packageName) {
        context.getSharedPreferences("update_install_record", Context.MODE_PRIVATE).edit()
                .putLong(packageName, System.currentTimeMillis()).apply();
    }
}
