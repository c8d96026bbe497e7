/*
 * Opens the system installer on the ApkProvider URI for the file. It returns false instead of
 * throwing if starting the activity fails, for example when no activity is found.
 */
package com.lanbevan.install;

import android.content.Context;
import android.content.Intent;

/**
 * 以content://地址打开系统安装程序
 */
public class PrimaryInstaller {
    public static boolean install(Context context, String apkPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(ApkProvider.getUri(context, apkPath), ApkProvider.MIME_APK);
            // NEW_TASK lets a context that is not an activity start it. The read grant lets the
            // installer open the provider's URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
