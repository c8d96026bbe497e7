package com.lanbevan;

import com.lanbevan.install.InstallChecker;
import com.lanbevan.utils.Logger;
import com.lanbevan.utils.debug.DebugLog;

public class InstallStepTask implements Runnable{

    final public InstallTask task;

    public InstallStepTask(InstallTask task){
        this.task = task;
    }

    @Override
    public void run() {
        Logger.log("DiffUpdate", "InstallMissionRunable() install 3");
        DebugLog.log("INSTALL: InstallMissionRunable() install 3");
        InstallChecker.checkAndInstall(task.context, task.task);
    }
}
