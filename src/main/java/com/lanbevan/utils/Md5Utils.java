/*
 * Hashes the installed package's APK at its sourceDir with Md5Util. A failed lookup or a null hash
 * gives "", so callers can compare strings without checking for null.
 */
package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.io.File;

public class Md5Utils {
    /** 已安装包APK文件的md5，未安装时为"" */
    public static String getApkMd5(Context context, String packageName) {
        PackageInfo info = PackageUtils.getPackageInfo(context, packageName);
        String md5 = info == null ? null : Md5Util.fileMd5(new File(info.applicationInfo.sourceDir));
        return md5 == null ? "" : md5;
    }
}
