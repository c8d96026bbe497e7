/*
 * Reads the installed versionCode through PackageUtils.getPackageInfo, which returns null on any
 * lookup failure, so every failure reads as 0.
 */
package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class DeviceInfo {
    /** 已安装包的versionCode，未安装时为0 */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = PackageUtils.getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }
}
