/*
 * Download listener for one native library file. DiffMerger.downloadSoFile creates it with the md5
 * derived from the URL and the old or new slot. onFinished copies a file with that md5 into the
 * SoLoader location and posts a PatchCompleteTask; a file that fails the check is left where it
 * is.
 */
package com.lanbevan.diff;

import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.SoLoader;
import com.lanbevan.utils.download.DownloadListener;
import com.lanbevan.utils.download.DownloadTask;

import java.io.File;

public class SoDownloadCallback implements DownloadListener {

    public final DiffMerger owner;
    public final String expectedMd5;
    public final boolean isOld;

    public SoDownloadCallback(DiffMerger owner, String expectedMd5, boolean isOld){
        this.owner = owner;
        this.expectedMd5 = expectedMd5;
        this.isOld = isOld;
    }
    @Override
    public int onFinished(DownloadTask dlTask, boolean isVerified) {
        File dlFile = new File(dlTask.filePath);

        // 比较md5
        if (FileUtils.checkMd5(dlTask.filePath, expectedMd5)) {
            // PatchCompleteTask rebuilds the same destination from this bare file name.
            String filePath = FileUtils.getFileName(dlTask.filePath);

            // 将so放到so目录
            File newSoFile = new File(SoLoader.getSoPath(filePath));
            FileUtils.deleteFile(newSoFile);
            FileUtils.copyFile(new File(dlTask.filePath), newSoFile);
            FileUtils.delete(dlTask.filePath);
            owner.mainHandler.post(new PatchCompleteTask(this, filePath));
        }
        return 0;
    }

    @Override
    public int onFailed(DownloadTask dlTask) {
        return 0;
    }

    @Override
    public boolean shouldCancel(DownloadTask dlTask) {
        return false;
    }


}
