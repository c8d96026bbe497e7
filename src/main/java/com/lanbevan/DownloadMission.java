/*
 * Restarts the download of an entry after its merge or verification fails.
 * UpdateInstaller.mergeAndInstall posts this to the main thread, and it resets the entry and
 * starts it again through DownloadManager.
 */
package com.lanbevan;

import com.lanbevan.download.DownloadManager;
import com.lanbevan.download.model.DownloadEntry;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

public class DownloadMission implements Runnable {

    public final DownloadEntry task;
    public final UpdateInstaller installer;

    public DownloadMission(UpdateInstaller installer, DownloadEntry task){
        this.installer = installer;
        this.task = task;
    }

    @Override
    public void run() {
        TraceLog.log("DIFFUPDATE: InstallMissionRunable() download 1");
        task.reset();
        DownloadManager.getInstance().start(task);
    }
}
