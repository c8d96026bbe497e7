package com.lanbevan.update;

/**
 * 更新检查的回调，在主线程调用
 */
public interface UpdateCallback {
    /**
     * 查询到更新信息(task.infos，可能为空)。返回2表示不更新，这时resultFlag[0]为true则再回调onUpdateResult；
     * 其他值则下载task.infos中的第一个更新
     */
    int onQueryFinished(UpdateTask task, Boolean[] resultFlag);

    /** 更新结束。code: 1 请求失败，2 不更新 */
    void onUpdateResult(boolean success, int code, UpdateTask task, Object extra);
}
