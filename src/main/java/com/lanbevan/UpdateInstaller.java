/*
 * Singleton entry point for installing a finished download. install queues an InstallTask on a
 * worker thread that is started on first use. That task either verifies the file itself or calls
 * mergeAndInstall, which merges a patch and then posts either a fresh download or an install to
 * the main thread. The installing flag is shared with InstallTask.
 */
package com.lanbevan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbevan.diff.DiffMerger;
import com.lanbevan.download.FileVerifier;
import com.lanbevan.download.model.DownloadEntry;
import com.lanbevan.utils.pkg.PackageRecorder;
import com.lanbevan.utils.thread.WorkerThread;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateInstaller {
	public static UpdateInstaller instance = new UpdateInstaller();
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	public WorkerThread installThread = null;
	public AtomicBoolean installing = new AtomicBoolean(false);

	public static UpdateInstaller getInstance() {
		return instance;
	}

	public void install(final Context context, final DownloadEntry task) {
		// While a task holds the installing flag, calls are ignored entirely, including the
		// package record. InstallTask repeats the check with compareAndSet.
		if (!installing.get()) {
			// The worker thread is created once and reused by later installs.
			if (installThread == null) {
				installThread = new WorkerThread("install_thread");
				installThread.start();
			}
			installThread.execute(new InstallTask(this, context, task));
			if (!TextUtils.isEmpty(task.packageName)) {
				PackageRecorder.record(context, task.packageName);
			}
		}
	}

	// 合并并安装
	public void mergeAndInstall(final Context context, final DownloadEntry task) {
		TraceLog.log("DIFFUPDATE: mergeApk run() begin " + this.hashCode());

		boolean checkResult = false;
		if (DiffMerger.getInstance().mergeApk(task)) {
			TraceLog.log("DIFFUPDATE: mergeApk merge ok ");
			if (FileVerifier.getInstance().isFileValid(task)) {
				TraceLog.log("DIFFUPDATE: mergeApk check ok 2 ");
				checkResult = true;
			}
		}

		// A failed merge and a failed verification lead to the same result: a new download of the
		// same entry.
		if (!checkResult) {
			// 不能通过文件验证，重新下载
			mainHandler.post(new DownloadMission(this, task));
		} else {
			// 可以通过文件验证，直接走安装流程
			mainHandler.post(new InstallMission(this, context, task));
		}
	}
}
