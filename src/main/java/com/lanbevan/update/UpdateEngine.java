/*
 * Coordinates update checks for packages. addTask registers an UpdateTask with an id and callback,
 * and cancelTask looks the task up by id and submits an UpdateRequestTask to the update pool. The
 * result comes back on the main thread as RequestSuccessTask or RequestFailTask. A task counts as
 * live while its callback is set, and removeTask and both result runnables clear it. Registered in
 * init as a DownloadCallback, the engine also starts installation when an auto-install download
 * finishes with status 200.
 */
package com.lanbevan.update;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanbevan.UpdateInstaller;
import com.lanbevan.download.DownloadCallback;
import com.lanbevan.download.DownloadManager;
import com.lanbevan.download.model.DownloadEntry;
import com.lanbevan.info.UpdateInfo;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 更新管理引擎
 */
public class UpdateEngine implements DownloadCallback{
    public String tag="UpdateEngine";

    public static UpdateEngine instance = new UpdateEngine();

    /**
     * Next id handed out by addTask; it starts at 0 and increases by one per task.
     */
    public int nextTaskId;
    public UpdateInfoHandler infoHandler = new UpdateInfoHandler();

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    //更新请求线程池
    public UpdateExecutor executor = new UpdateExecutor();
    /**
     * Registered UpdateTask objects. Entries leave only through removeTask, so tasks whose request
     * completed stay listed with a null callback.
     */
    public List tasks = new ArrayList();

    public static UpdateInfoHandler getInfoHandler(UpdateEngine engine) {
        return engine.infoHandler;
    }

    /**
     * Entry point for RequestSuccessTask into the private success handler.
     */
    public static void handleQuerySuccess(UpdateEngine engine, UpdateTask task, Boolean[] resultFlag) {
        engine.onQueryUpdateInfoSuccess(task, resultFlag);
    }

    /**
     * A task is valid while it is non-null and still has a callback; the result runnables check
     * this before reporting.
     */
    public static boolean isTaskValid(UpdateEngine engine, UpdateTask task) {
        return engine.hasCallback(task);
    }

    public static Handler getMainHandler(UpdateEngine engine) {
        return engine.mainHandler;
    }

    public static UpdateEngine getInstance() {
        return instance;
    }

    /**
     * Initializes Matrix with the application context and registers this engine as a download
     * listener; the contains check keeps repeated init calls from adding it twice.
     */
    public void init(Context context) {
        Matrix.initInApplication((Application) context.getApplicationContext());
        if (!DownloadManager.getInstance().listeners.contains(this)) {
            DownloadManager.getInstance().addListener(this);
        }
    }

    /**
     * 增加更新 Task
     */
    public int addTask(String packageName, UpdateCallback callback) {
        UpdateTask task = new UpdateTask();
        task.packageName = packageName;
        // Ids are unique for the engine's lifetime, counting from 0.
        task.taskId = nextTaskId ++ ;
        task.callback = callback;
        tasks.add(task);

        return task.taskId;
    }

    /* 移除更新Task*/
    public void removeTask(int taskId) {
        // Unknown ids are ignored. A found task has its callback cleared before removal, so a
        // request still in flight for it reports nothing.
        UpdateTask target = null;
        if(tasks != null && tasks.size() > 0) {
            for(Iterator iterator = tasks.iterator(); iterator.hasNext();) {
                UpdateTask task = (UpdateTask)iterator.next();
                if(task.taskId == taskId) {
                    target = task;
                    break;
                }
            }
        }

        if(target != null) {
            target.callback = null;
            tasks.remove(target);
        }
    }

    /**
     * Finds the task by id and submits a fresh request for it; an unknown id does nothing, and the
     * context argument is not read.
     */
    public void cancelTask(Context context, int taskId) {
        UpdateTask target = null;
        if(tasks != null && tasks.size() > 0) {
            for(Iterator iterator = tasks.iterator(); iterator.hasNext();) {
                UpdateTask task = (UpdateTask)iterator.next();
                if(task.taskId == taskId) {
                    target = task;
                    break;
                }
            }
        }

        if(target != null) {
            executeTask(target);
        }
    }

    private void executeTask(UpdateTask task) {
        TraceLog.assertTrue(task != null);
        if(task != null) {
            // One-element flag shared by the request runnable and the result handlers; it starts
            // false and is passed to the callback's onQueryFinished.
            Boolean[] resultFlag = new Boolean[] {false};
            executor.getExecutor().submit(new UpdateRequestTask(this, task, resultFlag));
        }
    }

    /*更新请求成功*/
    private void onQueryUpdateInfoSuccess(UpdateTask task, Boolean[] resultFlag) {
        TraceLog.log("UpdateEngine", task.packageName + ": onQueryUpdateInfoSucess");
        // The callback's return value picks the path. A value of 2 reports result code 2, but only
        // if onQueryFinished left the flag true. Any other value hands only the first parsed
        // UpdateInfo, if there is one, to infoHandler.
        int sceneAction = task.callback.onQueryFinished(task, resultFlag);
        if(2 == sceneAction ){
            if(resultFlag[0]) {
                task.callback.onUpdateResult(false, 2, task, null);
            }
        } else if (!task.infos.isEmpty()) {
            infoHandler.handleUpdateInfo((UpdateInfo) task.infos.get(0));
        }
    }

    //Download
    //---------------------

    @Override
    public void onDownloadProgress(DownloadEntry info) {

    }

    @Override
    public void onDownloadFinished(DownloadEntry info, boolean success) {
        TraceLog.log(tag, "onDownloadChange " + info.statusCode + " " + info.downloadedSize + " " + info.totalSize + " " + info.url);
        // Installs only when statusCode is 200 (which FinishNotifier sets on success), autoInstall
        // is set and downloadType is 1; progress reports are ignored above.
        if(info != null && info.statusCode == 200) {
            if(info.autoInstall) {
                //下载完成后立即安装
                if(1 == info.downloadType) {
                    TraceLog.log("INSTALL: begin");
                    UpdateInstaller.getInstance().install(Matrix.getContext(), info);
                }
            }
        }
    }

    private boolean hasCallback(UpdateTask task) {
        return task != null && task.callback != null;
    }

    public boolean handleUpdateInfo(UpdateInfo updateInfo) {
        return infoHandler.handleUpdateInfo(updateInfo);
    }
}
