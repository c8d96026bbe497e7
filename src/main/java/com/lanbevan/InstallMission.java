/*
 * Final install step for an entry whose merged file passed verification.
 * UpdateInstaller.mergeAndInstall posts it to the main-thread handler, and run passes the stored
 * context and entry to InstallChecker.checkAndInstall.
 */
package com.lanbevan;

import android.content.Context;

import com.lanbevan.download.model.DownloadEntry;
import com.lanbevan.install.InstallChecker;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

public class InstallMission implements Runnable{

    public final UpdateInstaller installer;
    public final Context context;
    public final DownloadEntry task;

    public InstallMission(UpdateInstaller installer, Context context, DownloadEntry task){
        this.installer = installer;
        this.context = context;
        this.task = task;
    }

    @Override
    public void run() {
        TraceLog.log("DIFFUPDATE: InstallMissionRunable() install 2");
        InstallChecker.checkAndInstall(context, task);
    }
}
