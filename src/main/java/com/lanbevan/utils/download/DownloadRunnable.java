/*
 * Runs one download on the calling thread. It first asks the listener whether the file already
 * exists; if not, it fetches task.url into task.filePath, resuming with a Range request when
 * task.downloadedSize is positive. Status, sizes and progress are written into the shared
 * DownloadTask, and the listener reads them from there. At the end the listener gets
 * onFinishDownload, then either onFinished with the md5 result or onFailed.
 */
package com.lanbevan.utils.download;

import android.content.Context;

import com.lanbevan.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载task.url到task.filePath，已有部分时以Range续传
 */
public class DownloadRunnable implements Runnable {
    public final Context context;
    public final DownloadTask task;
    public final DownloadListener listener;

    public DownloadRunnable(Context context, DownloadTask task, DownloadListener listener) {
        this.context = context;
        this.task = task;
        // The empty listener keeps every default, so later calls need no null checks.
        this.listener = listener != null ? listener : new DownloadListener() {
        };
    }

    @Override
    public void run() {
        // When checkExisting is true, download() is skipped, but the file still goes through the
        // md5 check.
        boolean success = listener.checkExisting(task) || download();
        listener.onFinishDownload(task, success);
        if (success) {
            listener.onFinished(task, FileUtils.checkMd5(task.filePath, task.fileMd5));
        } else {
            listener.onFailed(task);
        }
    }

    private boolean download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (task.downloadedSize > 0) {
                conn.setRequestProperty("Range", "bytes=" + task.downloadedSize + "-");
            }
            task.statusCode = conn.getResponseCode();
            // A 206 means the range was honoured, so bytes are appended. A 200 means the whole
            // file follows, so the file is overwritten and the count restarts at 0.
            boolean append = task.statusCode == HttpURLConnection.HTTP_PARTIAL;
            if (!append && task.statusCode != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (!append) {
                task.downloadedSize = 0;
            }
            long length = conn.getContentLengthLong();
            if (length >= 0) {
                // Example: 1000 bytes on disk and a 206 of length 4000 give a totalSize of 5000.
                // An unknown length (-1) leaves totalSize unchanged.
                task.totalSize = task.downloadedSize + length;
            }
            File file = new File(task.filePath);
            file.getParentFile().mkdirs();
            long last = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    // A cancelled chunk is dropped. Bytes already written stay on disk and in
                    // downloadedSize for a later resume.
                    if (Thread.currentThread().isInterrupted() || listener.shouldCancel(task)) {
                        return false;
                    }
                    out.write(buf, 0, n);
                    task.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    // Reports at most every 100 ms, plus the last chunk. Because last starts at 0,
                    // the first chunk always reports.
                    if (now - last >= 100 || task.downloadedSize == task.totalSize) {
                        last = now;
                        listener.onProgressChanged(task);
                    }
                }
            }
            // With an unknown length, reaching the end of the stream counts as success.
            return length < 0 || task.downloadedSize == task.totalSize;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
