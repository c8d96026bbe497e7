/*
 * Checks a permission for this process's pid and uid through Context.checkPermission, which every
 * API level provides.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/** Runtime permission checks that also work below API 23. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        // A null context or permission counts as denied instead of throwing.
        if (context == null || permission == null) {
            return PackageManager.PERMISSION_DENIED;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
