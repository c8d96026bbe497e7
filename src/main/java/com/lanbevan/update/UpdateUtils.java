/*
 * Static helpers for the update flow. They build the update query URL from the package version,
 * device identifiers and the state of the store package, launch that store to update a package,
 * start its daemon service, and run the keep-alive timer. scheduleCheck posts checkRunnable on the
 * main-thread handler after one day divided by the configured count, and getCheckPerDay exposes
 * that divisor. startedPackages records each package for which the store was launched.
 */
package com.lanbevan.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanbevan.utils.DeviceInfo;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.Md5Utils;
import com.lanbevan.utils.PackageUtils;
import com.lanbevan.utils.ProcessUtils;
import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.util.PayHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新工具类
 *
 */

public class UpdateUtils {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());


    public static List startedPackages = new ArrayList();

    /**
     * Holds -1 until scheduleCheck first runs, then the number of checks per day.
     */
    public static int checkPeriodDivisor = -1;

    public static int getCheckPerDay() {
        return UpdateUtils.checkPeriodDivisor;
    }

    public static Runnable checkRunnable = new KeepAliveRunnable();

    //http网络访问的baseUrl
    public static String getQueryBaseUrl() {
        return Constants.rewrite("http://update.example/index/upgrade?");
    }


    public static Handler getHandler() {
        return mainHandler;
    }

    /**
     * version and apk_version both carry the locally installed versionCode. The md5 parameter is
     * added only when needsMd5Check allows it. zs is 0 when the store package is absent, 1 when it
     * is present but its daemon process is not running, and 2 when the daemon is running.
     */
    public static String buildQueryUrl(Context context, String packageName) {
        String baseUrl = getQueryBaseUrl();
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("package=").append(packageName);
        int version = DeviceInfo.getVersionCode(context, packageName);
        sb.append("&").append("version=").append(version);
        sb.append("&").append("apk_version=").append(version);
        sb.append("&").append("os=").append(Build.VERSION.SDK_INT);
        if (needsMd5Check(context, packageName)) {
            sb.append("&").append("md5=").append(Md5Utils.getApkMd5(context, packageName));
        }
        sb.append("&").append("m=").append(CommonUtils.getDeviceId(context));
        sb.append("&").append("m2=").append(CommonUtils.getM2(context));
        sb.append("&").append("sdk_version=").append("5.0.15_gs");
        sb.append("&").append("pst=").append(2001);
        sb.append("&").append("src=").append("shouyou");
        boolean appstoreInstalled = PayHelper.isPackageInstalled(Matrix.getContext(), "com.qihoo.appstore");
        if (appstoreInstalled) {
            PackageUtils.verifyPackage("com.qihoo.appstore");
            PackageInfo pkg = PackageUtils.getPackageInfo(context, "com.qihoo.appstore");
            // A null PackageInfo yields an empty v value.
            String storeV = pkg != null ? pkg.versionName : "";
            sb.append("&").append("v=").append(storeV);
            boolean appstoreDaemonRunning = ProcessUtils.isRunning("com.qihoo.daemon");
            if (!appstoreDaemonRunning) {
                sb.append("&").append("zs=").append(1);
            } else {
                sb.append("&").append("zs=").append(2);
            }
        } else {
            sb.append("&").append("zs=").append(0);
        }
        TraceLog.isDebug();
        return sb.toString();
    }

    /**
     * Returns false only for an installed package whose APK at publicSourceDir is at least 700 MiB
     * (734,003,200 bytes), so such a file is not hashed. Lookup failures, a missing file or null
     * inputs all give true.
     */
    public static boolean needsMd5Check(Context context, String packageName) {
        int maxSoSize = 700 * 1024 * 1024;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
                String sourceDir = ai.publicSourceDir;
                if (!TextUtils.isEmpty(sourceDir) && new File(sourceDir).exists()) {
                    if (FileUtils.getFileLength(sourceDir) >= maxSoSize) {
                        return false;
                    }
                }
            } catch (Throwable t) {
            }
        }
        return true;
    }

    /* 拉起应用市场进行应用的下载和更新*/
    public static int startAppStoreToUpdate(Context context, String packageName, boolean autoDownload) {
        // Result codes: -4 when the stored signature flag is false, -1 for an empty package name,
        // -2 when the store package is not installed, -3 on any exception (for example a null
        // launch intent), and 0 after the activity starts.
        try {
            boolean isAppStoreSignatureCorrect = SpUtils.getBoolean(context, "pref_key_is_appstore_signature_correct", false);
            if (!isAppStoreSignatureCorrect) {
                return -4;
            } else if (TextUtils.isEmpty(packageName)) {
                return -1;
            } else if (!PayHelper.isPackageInstalled(context, "com.qihoo.appstore")) {
                return -2;
            } else {
                Intent it = context.getPackageManager().getLaunchIntentForPackage("com.qihoo.appstore");
                it.putExtra("from_out_side_start_type", 1303);
                it.putExtra("startype", 1303);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Older and newer store builds receive different extras; both paths record the
                // package in startedPackages.
                boolean isOld = isAppStoreOutdated(context);
                if (isOld) {
                    it.putExtra("activityKey", "appInfo");
                    it.putExtra("search_content", packageName);
                    it.putExtra("exit_directly", true);
                    context.startActivity(it);
                    startedPackages.add(packageName);
                    return 0;
                } else {
                    it.putExtra("start_activity_index", 30);
                    it.putExtra("from_out_side", packageName);
                    it.putExtra("pkg_name", packageName);
                    it.putExtra("auto_download", autoDownload);
                    it.putExtra("exit_directly", true);
                    context.startActivity(it);
                    startedPackages.add(packageName);
                    return 0;
                }
            }
        } catch (Exception e) {
            if (TraceLog.isDebug()) {
                Log.e("UpdateUtils", "startAppStoreToUpdate fail", e);
            }
            return -3;
        }
    }

    // 是否应用市场版本小于指定版本
    public static boolean isAppStoreOutdated(Context context) {
        // Defaults to true, so a missing store package counts as outdated; only a versionCode of
        // 199801 or higher gives false.
        PackageManager manager = context.getPackageManager();
        boolean isOld = true;
        try {
            PackageInfo info = manager.getPackageInfo("com.qihoo.appstore", 0);
            if (info.versionCode >= 199801) {
                isOld = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isOld;
    }

    /* 启动进程保活 */
    public static void scheduleCheck(int everyCount) {
        // Removing the pending run first keeps only one check queued. Example: everyCount 5 gives
        // 86,400,000 / 5 = 17,280,000 ms, about 4.8 hours. everyCount 0 would divide by zero,
        // which is why UpdateConfig clamps the count to at least 1.
        mainHandler.removeCallbacks(checkRunnable);
        if (checkPeriodDivisor != everyCount) {
            checkPeriodDivisor = everyCount;
        }
        long period = (1000 * 60 * 60 * 24) / checkPeriodDivisor;
        mainHandler.postDelayed(checkRunnable, period);
    }

    /**
     * Sends an explicit service intent to the store package carrying startType and the caller's
     * package name. Any failure, such as a missing service or a refused start, is swallowed and
     * printed only in debug builds.
     */
    public static void startDaemonService(Context context, int startType) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.qihoo.appstore.ACTION_DAEMON_CORE_SERVICE");
            intent.setPackage("com.qihoo.appstore");
            intent.putExtra("startType", startType);
            intent.putExtra("start_type_app_package_name", context.getPackageName());
            context.startService(intent);
        } catch (Exception e) {
            if (TraceLog.isDebug()) {
                e.printStackTrace();
            }
        }
    }
}
