/*
 * AsyncTask that runs ApkCleaner's file deletion on a background thread; ApkCleaner.startCleanup
 * creates and executes it.
 */
package com.lanbevan.download.model;

import android.os.AsyncTask;

/**
 * Apk清理异步任务
 */
public class ApkCleanTask extends AsyncTask<Void, Void, Void> {
    public final ApkCleaner cleaner;

    public ApkCleanTask(ApkCleaner cleaner) {
        super();
        this.cleaner = cleaner;
    }

    @Override
    public Void doInBackground(Void... params) {
        ApkCleaner.runCleanup(cleaner);
        return  null;
    }

}
