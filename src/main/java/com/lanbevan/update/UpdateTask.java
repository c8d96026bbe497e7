/*
 * Per-package update check record: the package name, id and callback set by UpdateEngine.addTask,
 * plus the UpdateInfo list built from response JSON through addInfo.
 */
package com.lanbevan.update;

import android.text.TextUtils;

import com.lanbevan.info.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 更新信息获取Task
 */

public class UpdateTask {
    public String packageName;

    //更新信息
    public List infos = new ArrayList();

    //Task标签，不应用
    public String label;

    //任务ID
    public int taskId;

    //回调
    public UpdateCallback callback;

    public boolean enabled = true;

    public void addInfo(JSONObject origJson) {
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.parse(origJson);
        // Parsed info that lacks its own package name inherits the task's name, so every stored
        // entry carries a package name whenever the task has one.
        if(TextUtils.isEmpty(updateInfo.packageName)) {
            updateInfo.packageName = packageName;
        }
        infos.add(updateInfo);
    }
}
