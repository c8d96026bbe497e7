/*
 * Runs on an update pool thread and asks the engine's UpdateInfoHandler to fetch update info for
 * the task. It posts the outcome to the main thread as RequestFailTask or RequestSuccessTask,
 * passing itself so those runnables reach the engine, the task and the shared result flag.
 */
package com.lanbevan.update;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;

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
            TraceLog.log("REQUEST: fail");
            UpdateEngine.getMainHandler(engine).post(new RequestFailTask(this));
            return;
        }

        TraceLog.log("REQUEST: suc");
        // onRequestSucceeded runs here on the worker thread, before the success runnable is
        // posted.
        UpdateEngine.getInfoHandler(engine).onRequestSucceeded();
        UpdateEngine.getMainHandler(engine).post(new RequestSuccessTask(this));
    }
}
