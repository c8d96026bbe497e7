/*
 * Main-thread handler for a failed update query. If the task still has a callback, it sets the
 * shared flag to false, reports failure with code 1, and clears the callback so later results for
 * the task are skipped.
 */
package com.lanbevan.update;

/**
 * 更新请求失败
 */
public class RequestFailTask implements Runnable {
    public final UpdateRequestTask requestTask;

    public RequestFailTask(UpdateRequestTask task) {
        requestTask = task;
    }
    @Override
    public void run() {
        if(UpdateEngine.isTaskValid(requestTask.engine, requestTask.task)) {
            requestTask.resultFlag[0] = false;
            requestTask.task.callback.onUpdateResult(false, 1, requestTask.task, null);
            requestTask.task.callback = null;
        }
    }
}
