/*
 * Deletes files whose names end in apk from the DownloadPaths folder, off the main thread via
 * ApkCleanTask. cleanTask remembers the last task, so startCleanup launches a new one only when
 * none exists or the previous one has finished.
 */
package com.lanbevan.download.model;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanbevan.download.DownloadPaths;

import java.io.File;

/**
 * Apk清理器
 */
public class ApkCleaner {
    public static ApkCleaner instance = new ApkCleaner();
    public AsyncTask cleanTask;

    public static ApkCleaner getInstance() {
    	return instance;
    }

    public boolean isIdle() {
        // Idle means never started or finished; a pending or running task counts as busy.
        return cleanTask == null || cleanTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    public void startCleanup() {
        if(cleanTask == null || cleanTask.getStatus() == AsyncTask.Status.FINISHED) {
            cleanTask = createTask();
            cleanTask.execute(new Void[0]);
        }
    }

    private AsyncTask createTask() {
        return new ApkCleanTask(this);
    }

    private void deleteApkFiles() {
        String dirPath = DownloadPaths.getInstance().getBaseDir();
        File dir = new File(dirPath);
        try {
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        // The match is on the suffix apk without a dot, so any name ending in
                        // those letters is removed; subfolders are not entered.
                        if (file.exists() && !TextUtils.isEmpty(file.getName()) && file.getName().endsWith("apk")) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException while listing, is only printed, so the
            // background task still completes.
            e.printStackTrace();
        }
    }

    public static void runCleanup(ApkCleaner cleaner) {
        cleaner.deleteApkFiles();
    }
}
