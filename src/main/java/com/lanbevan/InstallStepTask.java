/*
 * Main-thread install step for a non-merge download that passed FileVerifier in InstallTask. It
 * reads the context and entry back from that InstallTask and calls InstallChecker.checkAndInstall.
 */
package com.lanbevan;

import com.lanbevan.install.InstallChecker;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

public class InstallStepTask implements Runnable{

    final public InstallTask task;

    public InstallStepTask(InstallTask task){
        this.task = task;
    }

    @Override
    public void run() {
        TraceLog.log("DiffUpdate", "InstallMissionRunable() install 3");
        TraceLog.log("INSTALL: InstallMissionRunable() install 3");
        InstallChecker.checkAndInstall(task.context, task.task);
    }
}
