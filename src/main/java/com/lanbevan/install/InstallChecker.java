/*
 * Tries installers in order and stops at the first success. PrimaryInstaller is tried first; if it
 * fails and installType is 1, nothing else is tried. Otherwise SecondaryInstaller and then
 * PackageUtils.install follow, and the result is false when every route attempted fails.
 */
package com.lanbevan.install;

import android.content.Context;

import com.lanbevan.download.model.DownloadEntry;
import com.lanbevan.utils.PackageUtils;

public class InstallChecker {

    public static boolean checkAndInstall(Context context, DownloadEntry downloadEntry) {
        if (PrimaryInstaller.install(context, downloadEntry.filePath)) {
            return true;
        } else if (downloadEntry.installType == 1) {
            return false;
        } else if (SecondaryInstaller.install(context, downloadEntry.filePath)) {
            return true;
        } else if (PackageUtils.install(context, downloadEntry.filePath)) {
            return true;
        }
        return false;
    }
}
