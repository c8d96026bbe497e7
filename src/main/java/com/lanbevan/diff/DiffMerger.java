/*
 * Applies a downloaded patch to the installed APK of the same package and tracks two native
 * library files kept in PatchState. mergeApk finds the installed APK through PackageUtils and
 * chooses a branch from PatchUtil.a on the patch file. On success it points the entry's filePath
 * at the merged APK written beside the patch. checkReady and downloadSoFiles share PatchState,
 * which loadState reads once; finished downloads update it on the main thread through
 * SoDownloadCallback.
 */
package com.lanbevan.diff;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.util.PatchUtil;
import com.lanbevan.download.DownloadManager;
import com.lanbevan.download.DownloadPaths;
import com.lanbevan.download.model.DownloadEntry;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.PackageUtils;
import com.lanbevan.utils.SoLoader;
import com.lanbevan.utils.UrlUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.File;

public class DiffMerger {
	public static DiffMerger instance = new DiffMerger();
	public PatchState patchState = new PatchState(); // 增量补丁所需的保存信息
	public Handler mainHandler = new Handler(Looper.getMainLooper());

	public boolean oldReady; // 增量补丁用的旧的so是否准备好
	public boolean newReady; // 增量补丁用的新的so是否准备好
	/**
	 * loadState reads the state file only on its first call; later reloads happen in
	 * PatchCompleteTask.
	 */
	public boolean loaded = false;

	public String logTag = "DiffUpdate";

	public static DiffMerger getInstance() {
		return instance;
	}

	public void loadState() {
		if (loaded) {
			return;
		}
		loaded = true;
		patchState.load();
	}

	public boolean checkReady() {
		loadState();
		// Each flag turns true only when the file's md5 matches the stored value and
		// SoLoader.prepare succeeds. Until then it is retried on every call.
		if (!oldReady) {
			if (FileUtils.checkMd5(patchState.oldSoFile,
					patchState.oldSoMd5)) {
				oldReady = SoLoader.prepare(patchState.oldSoFile);
			}
		}

		if (!newReady) {
			if (FileUtils.checkMd5(patchState.newSoFile,
					patchState.newSoMd5)) {
				newReady = SoLoader.prepare(patchState.newSoFile);
			}
		}

		return oldReady && newReady;
	}

	public boolean mergeApk(DownloadEntry task) {
		PackageInfo localPackage = PackageUtils.getPackageInfo(Matrix.getContext(), task.packageName);
		String oldApkFile = "";
		// With no installed package, oldApkFile stays empty, the patch is deleted and mergeApk
		// returns false.
		if (null != localPackage) {
			oldApkFile = localPackage.applicationInfo.sourceDir;
		}
		TraceLog.log(logTag, "mergeApk " + task.displayName + " " + task.versionName + " " + task.filePath);
		boolean mergeResult = false;
		if (!TextUtils.isEmpty(oldApkFile)) {
			File patchFile = new File(task.filePath);
			// For example, a patch at /d/x.patch gives the base /d/merged_x.patch, which goes to
			// FileUtils.getAvailablePath together with ".apk".
			String outputFilePath = FileUtils.getAvailablePath(
					patchFile.getParent() + "/merged_" + patchFile.getName(),
					".apk");
			// 合并文件时，需要按补丁类型走不同的merge流程
			int patchType = PatchUtil.a(task.filePath);
			// The original patch path is kept for cleanup, because task.filePath may be replaced
			// by the output path first.
			String patchFilePath = task.filePath;
			int patchResult = 0;
			if (patchType == 0) {
				patchResult = PatchUtil.b(oldApkFile, outputFilePath,
						task.filePath);// patch1.0合并
				TraceLog.log(logTag, "oldPatch error " + patchResult + " " + task.displayName + " " + task.filePath);
			} else {
				long[] patchResults = PatchUtil.a(oldApkFile, outputFilePath, task.filePath);
				patchResult = (int) patchResults[0];
				TraceLog.log(logTag, "newPatch error " + patchResults[0] + " " + patchResults[1] + " " + patchResults[2] + " " +
						patchResults[3] + " " + patchResults[4] + " " + patchResults[5] + " " + task.displayName + " " + task.filePath);
			}
			// mergeResult comes from both the patch type and the raw result, not from the raw
			// result alone.
			mergeResult = PatchUtil.a(patchType, patchResult);
			TraceLog.log(logTag, "mergeApk mergeResult: " + mergeResult);
			if (mergeResult && FileUtils.exists(task.filePath)) {
				task.filePath = outputFilePath;// 重置apk文件的路径
			} else {
				FileUtils.delete(task.filePath);
			}
			cleanupPatchDir(patchFilePath);
		}else{
			FileUtils.delete(task.filePath);
		}
		return mergeResult;
	}

	/**
	 * 清理增量补丁相关解压文件
	 */
	private void cleanupPatchDir(String patchFileName) {
		// Deletes the patch, then every directory beside it whose path starts with patch_merged_
		// plus the name from FileUtils.getFileName, then that exact path.
		FileUtils.delete(patchFileName);
		String patchDirName = FileUtils
				.getFileName(patchFileName);
		File patchFile = new File(patchFileName);
		String patchAssetsDir = patchFile.getParentFile().getAbsolutePath()
				+ "/patch_merged_" + patchDirName;
		File[] files = patchFile.getParentFile().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()
						&& file.getAbsolutePath().startsWith(patchAssetsDir)) {
					FileUtils.deleteDir(file.getAbsolutePath());
				}
			}
		}
		FileUtils.deleteDir(patchAssetsDir);
	}

	public void downloadSoFiles(String so1Url, String so2Url) {
		loadState();
		downloadSoFile(so1Url, patchState.oldSoMd5, true);
		downloadSoFile(so2Url, patchState.newSoMd5, false);
	}

	public void downloadSoFile(String url, String md5, boolean isOld) {
		String calcMd5 = UrlUtils.getMd5(url);
		// 如果md5相同, 则不再下载
		if (TextUtils.isEmpty(calcMd5) || calcMd5.equalsIgnoreCase(md5)) {
			return;
		}

		if (!TextUtils.isEmpty(url)) {
			String dlPath = DownloadPaths.getInstance().getBaseDir()
					+ "/" + UrlUtils.getFileName(url);
			// Any earlier file at the target path is removed before downloading.
			FileUtils.delete(dlPath);
			DownloadManager.getInstance().download(url, dlPath,
					new SoDownloadCallback(this, calcMd5, isOld));
		}
	}
}
