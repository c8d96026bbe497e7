/*
 * Main-thread handler for a successful query. It skips tasks whose callback was already cleared,
 * lets UpdateEngine process the results, then clears the callback so the task reports only once.
 */
package com.lanbevan.update;

/**
 * 更新请求成功
 */
public class RequestSuccessTask implements Runnable {
    public final UpdateRequestTask requestTask;

    public RequestSuccessTask(UpdateRequestTask task) {
        requestTask = task;
    }

    @Override
    public void run() {
        if(UpdateEngine.isTaskValid(requestTask.engine, requestTask.task)) {
            UpdateEngine.handleQuerySuccess(requestTask.engine, requestTask.task, requestTask.resultFlag);
            requestTask.task.callback = null;
        }
    }
}
