/*
 * Package lookups. It gets package info, compares the MD5 of the first signing certificate of an
 * archive or installed package case-insensitively, and installs through the pm shell command.
 */
package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.security.MessageDigest;

/**
 * 包信息与安装
 */
public class PackageUtils {
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // With flags 0, any exception, including NameNotFoundException, gives null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** APK文件的签名证书md5是否等于certMd5 */
    public static boolean matchesSignature(String apkPath, String certMd5) {
        if (TextUtils.isEmpty(apkPath) || TextUtils.isEmpty(certMd5)) {
            return false;
        }
        // GET_SIGNATURES is needed to fill info.signatures for the archive.
        PackageInfo info = Matrix.getContext().getPackageManager()
                .getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        return info != null && certMd5.equalsIgnoreCase(certMd5(info.signatures));
    }

    /** 已安装包的签名证书md5，未安装时为null */
    public static String verifyPackage(String packageName) {
        try {
            return certMd5(Matrix.getContext().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the first signature is hashed, so a package with several signers is matched on its
     * first certificate alone. Empty or null input, or a digest failure, gives null.
     */
    private static String certMd5(Signature[] signatures) {
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        try {
            return Md5Util.toHex(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            return null;
        }
    }

    /** 以pm命令安装(系统或有权限的应用可用)，成功时为true */
    public static boolean install(Context context, String apkPath) {
        try {
            // -r replaces an existing install. waitFor blocks the caller until pm exits, and only
            // exit code 0 counts as success.
            Process p = new ProcessBuilder("pm", "install", "-r", apkPath).redirectErrorStream(true).start();
            return p.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
