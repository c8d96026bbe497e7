/*
 * Builds the on-disk location for a download under the AppDownload folder inside the app's cache
 * directory, creating that folder on demand. The file name is the URL's MD5, and the extension is
 * taken from the URL, or .apk when the URL has none. resolvePath uses that plain name when the
 * folder has room for totalSize, otherwise it probes numbered variants. The external and fallback
 * flags are not read.
 */
package com.lanbevan.download;

import android.text.TextUtils;

import com.lanbevan.download.model.DownloadEntry;
import com.lanbevan.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.File;

/**
 * 下载路径辅助类
 *
 */
public class DownloadPaths {
    public static DownloadPaths instance = new DownloadPaths();

    public static DownloadPaths getInstance() {
    	return instance;
    }

    /**
     * Example: a URL ending in .zip whose MD5 is abc gives <cache>/AppDownload/abc.zip. If space
     * is short it tries abc_0.zip through abc_9.zip and returns the first one that is writable or
     * absent. If all ten exist and are unwritable, it returns null.
     */
    public String resolvePath(DownloadEntry entry, boolean external, boolean fallback) {
        String baseDir = getBaseDir();
        String fileName = getFileName(entry);
        String fileExtension = getFileExtension(entry);
        String file = baseDir + "/" + fileName + fileExtension;
        String dir = new File(file).getParent();
        if (FileUtils.hasEnoughSpace(dir, entry.totalSize)) {
            return file;
        }
        String fileWithExtension;
        for (int i = 0; i < 10; i++) {
            fileWithExtension = baseDir + "/" + fileName + "_" + i + fileExtension;
            File f = new File(fileWithExtension);
            if (f.canWrite() || !f.exists()) {
                return fileWithExtension;
            }
        }
        TraceLog.assertTrue(false);
        return null;
    }

    private String getCacheDir(DownloadEntry entry) {
        return Matrix.getContext().getCacheDir().getAbsolutePath();
    }

    private String getFileName(DownloadEntry entry) {
        return entry.urlMd5;
    }

    private String getFileExtension(DownloadEntry entry) {
        String ext = OkHttpExecutor.getFileExtension(entry.url);
        if (TextUtils.isEmpty(ext)) {
            ext = ".apk";
        }

        return ext;
    }

    /**
     * Calls ensureDir on every call, so the folder is created on first use.
     */
    public String getBaseDir() {
        String cacheDir = getCacheDir(null);
        String cacheDirName = getSubDir(null);
        ensureDir(cacheDir, cacheDirName);
        return cacheDir + "/" + cacheDirName;
    }

    /**
     * Does nothing when either part is null. A newly created folder gets mode 755; an existing
     * folder is left as it is.
     */
    public static void ensureDir(String parentDir, String subDir) {
        if (parentDir == null || subDir == null) {
            return;
        }
        String dirPath = parentDir + "/" + subDir;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
            FileUtils.chmod(dir, "755");
        }
    }

    private String getSubDir(DownloadEntry entry) {
        return "AppDownload";
    }
}
