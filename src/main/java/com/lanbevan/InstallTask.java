/*
 * Worker-thread job queued by UpdateInstaller.install that decides how a finished download is
 * installed. Patch entries whose file ends in .patch or .patch2 go to
 * UpdateInstaller.mergeAndInstall. Every other entry is checked by FileVerifier and, if valid,
 * posted to the main thread as an InstallStepTask.
 */
package com.lanbevan;

import android.content.Context;

import com.lanbevan.download.FileVerifier;
import com.lanbevan.download.model.DownloadEntry;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

public class InstallTask implements Runnable {

    public final UpdateInstaller installer;
    public Context context;
    public DownloadEntry task;

    public InstallTask(UpdateInstaller installer, final Context context,
                final DownloadEntry task){
        this.installer = installer;
        this.context = context;
        this.task = task;
        TraceLog.log("DiffUpdate", "InstallMissionRunable() " + this.hashCode());
    }

    @Override
    public void run() {
        // The installing flag is shared with the installer. If another task already holds it, this
        // run does nothing and the entry is dropped, not queued.
        if (installer.installing.compareAndSet(false, true)) {

            // 需要合并走合并流程，不需要合并走校验流程
            boolean isMergeUpdate = task.isPatch() && (task.filePath.endsWith(".patch") || task.filePath.endsWith(".patch2"));
            // isPatch alone is not enough: a patch entry whose path ends in .apk still takes this
            // verification branch.
            if (!isMergeUpdate) {
                // 下载安装的常规文件测一下md5
                if (FileVerifier.getInstance().isFileValid(task)) {
                    installer.mainHandler.post(new InstallStepTask(this));
                    TraceLog.log("DOWNLOAD: success, md5 is verified");
                } else {
                    TraceLog.log("DOWNLOAD: finish, md5 is error");
                    TraceLog.log("INSTALL: apk file md5 or sign is't correct");
                    TraceLog.reportError(10013);
                }
            } else {
                installer.mergeAndInstall(context, task);
            }
            installer.installing.set(false);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (task == null) {
            return false;
        }
        DownloadEntry that = o instanceof InstallTask ? ((InstallTask) o).task
                : (o instanceof DownloadEntry ? (DownloadEntry) o : null);
        if (that != null && task.taskId.equals(that.taskId)) {
            return true;
        }
        return false;
    }
}
