/*
 * Static file helpers. Most take path strings and return false, "" or 0 for a null or empty path
 * instead of throwing. Writing and copying create the parent directories first. Read and copy
 * errors become null or false.
 */
package com.lanbevan.utils;

import android.system.Os;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件操作
 */
public class FileUtils {
    /** 文件存在且其md5等于md5(不分大小写) */
    public static boolean checkMd5(String path, String md5) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5)) {
            return false;
        }
        // If Md5Util.fileMd5 returns null, equalsIgnoreCase gives false.
        return md5.equalsIgnoreCase(Md5Util.fileMd5(new File(path)));
    }

    /** base+ext，已存在时依次为base_1+ext、base_2+ext... */
    public static String getAvailablePath(String base, String ext) {
        String path = base + ext;
        // For example, base "/d/app" with ext ".apk": if /d/app.apk exists it tries /d/app_1.apk,
        // then /d/app_2.apk, until a free name is found. The name is not reserved.
        for (int i = 1; new File(path).exists(); i++) {
            path = base + "_" + i + ext;
        }
        return path;
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    /**
     * Deletes depth first, with children before their directory. Failed deletes are ignored.
     */
    public static void deleteDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }
        new File(path).delete();
    }

    /** 路径的文件名部分 */
    public static String getFileName(String path) {
        return TextUtils.isEmpty(path) ? "" : new File(path).getName();
    }

    /** 文件长度，不存在时为0 */
    public static long getFileLength(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static void writeText(File file, String text) {
        file.getParentFile().mkdirs();
        // An existing file is truncated. I/O errors are only printed, and the caller is not told.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 文件内容，读不到时为null */
    public static String readText(File file) {
        try {
            // Reads the whole file into memory and decodes it as UTF-8.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyFile(File from, File to) {
        to.getParentFile().mkdirs();
        // The target is overwritten. An error midway returns false and can leave a partial copy
        // behind.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 目录所在分区可用空间是否大于size */
    public static boolean hasEnoughSpace(String dir, long size) {
        // Strictly greater than size. A directory that does not exist reports 0 usable space, so
        // the result is false.
        return !TextUtils.isEmpty(dir) && new File(dir).getUsableSpace() > size;
    }

    /** mode为八进制权限，如"755" */
    public static void chmod(File file, String mode) {
        try {
            // The mode is parsed as base 8, so "755" becomes 493. A malformed string or a failed
            // call is silently ignored.
            Os.chmod(file.getAbsolutePath(), Integer.parseInt(mode, 8));
        } catch (Throwable t) {
            // 权限设置失败不影响使用
        }
    }
}
