package com.lanbevan.update;

import com.lanbevan.utils.debug.DebugLog;

/**
 * 更新信息请求 Task
 */
public class UpdateRequestTask implements Runnable {
    public final UpdateEngine engine;
    public final UpdateTask task;
    public final Boolean[] resultFlag;

    public UpdateRequestTask(UpdateEngine engine, UpdateTask task, Boolean[] resultFlag) {
        this.engine = engine;
        this.task = task;
        this.resultFlag = resultFlag;
    }

    @Override
    public void run() {
        if(!UpdateEngine.getInfoHandler(engine).requestUpdateInfo(task)) {
            DebugLog.log("REQUEST: fail");
            UpdateEngine.getMainHandler(engine).post(new RequestFailTask(this));
            return;
        }

        DebugLog.log("REQUEST: suc");
        UpdateEngine.getInfoHandler(engine).onRequestSucceeded();
        UpdateEngine.getMainHandler(engine).post(new RequestSuccessTask(this));
    }
}
