/*
 * Chooses where a download is stored, under the app cache directory in a "360Download" subfolder.
 * The path is built from the task's file name plus an extension taken from its URL.
 * resolveSavePath first tries the plain name if the folder has room for task.totalSize, then falls
 * back to numbered variants. getDownloadDir creates the folder as a side effect.
 */
package com.qihoo.gamecenter.sdkdownload.core;

import android.text.TextUtils;

import com.lanbevan.utils.FileUtils;
import com.qihoo.gamecenter.sdkdownload.core.task.DownloadTask;
import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.File;

/**
 *计算文件存储路径
 *
 */
public class PathResolver {
    public static PathResolver instance = new PathResolver();

    public static PathResolver getInstance() {
        return instance;
    }

    /**
     * 优先使用下载目录下以任务文件名命名的路径，不可用时依次尝试加序号的文件名，都不可用时返回null
     */
    public String resolveSavePath(DownloadTask task, boolean canUsePublicDir, boolean autoCreate) {
        String prefix = getDownloadDir();
        String filename = getFileName(task);
        String name = getExtension(task);

        // 默认存储在cache/360Download/filename

        String filepath = prefix + "/" + filename + name;
        // Space is checked on the parent folder against task.totalSize, not on the file itself.
        boolean isAvail = FileUtils.hasEnoughSpace(new File(filepath).getParent(), task.totalSize);
        if (isAvail) {
            return filepath;
        } else {
            // Tries filename_0 through filename_9 and returns the first that does not exist or is
            // writable. These candidates are not checked for space. If all ten fail, the method
            // returns null.
            int x = 0;
            for (x = 0; x < 10; x++) {
                String newpath = prefix + "/" + filename + "_" + x + name;
                File f = new File(newpath);
                if(f.canWrite() || !f.exists()){
                    return newpath;
                }
            }
            TraceLog.assertTrue(false);
        }
        return null;
    }

    private String getCacheRoot(DownloadTask task) {
        return Matrix.getContext().getCacheDir().getAbsolutePath();
    }

    private String getSubDirName(DownloadTask task) {
        return "360Download";
    }

    private String getFileName(DownloadTask task) {
        return task.fileName;
    }

    private String getExtension(DownloadTask task) {
        String ext = OkHttpExecutor.getFileExtension(task.url);
        // An empty extension from the URL falls back to ".apk".
        if (TextUtils.isEmpty(ext)) {
            ext = ".apk";
        }
        return ext;
    }
    //返回下载目录路径
    public String getDownloadDir() {
        // Calls ensureDirectory, so the folder exists before any path inside it is returned.
        String cacheRoot = getCacheRoot(null);
        String subdir = getSubDirName(null);
        ensureDirectory(cacheRoot, subdir);
        return cacheRoot + "/" + subdir;
    }

    public static void ensureDirectory(String rootPath, String subdirName) {
        // Null arguments do nothing. A folder that already exists is left as is, and only a newly
        // created folder gets mode 755.
        if (rootPath == null || subdirName == null) {
            return;
        }
        String strDir = rootPath + "/" + subdirName;
        File fileDir = new File(strDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
            FileUtils.chmod(fileDir, "755");
        }
    }

}
