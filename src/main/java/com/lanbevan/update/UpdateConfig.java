/*
 * Holds settings read from the config object of an update response and applies them on the main
 * thread. Keep-alive goes through UpdateUtils.scheduleCheck, and when both URLs are present
 * DiffMerger downloads two patch libraries.
 */
package com.lanbevan.update;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbevan.diff.DiffMerger;

import org.json.JSONObject;

/**
 * 更新配置
 */

public class UpdateConfig {

    public static UpdateConfig instance = new UpdateConfig();

    public int liveCount;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UpdateConfig getInstance() {
        return instance;
    }

    public boolean keepAlive;
    public String patchSoUrl;
    public String patch1SoUrl;

    public boolean parseConfig(JSONObject data) {
        JSONObject configObj = data.optJSONObject("config");
        if(configObj != null) {
            // Missing keys fall back to defaults: keepLive 1 (on), liveCount 5, and empty strings
            // for the URLs. With no config object the previous values stay, yet they are still
            // applied below, and the method returns true in both cases.
            keepAlive = configObj.optInt("keepLive", 1) == 1 ;
            liveCount = configObj.optInt("liveCount", 5);
            patchSoUrl = configObj.optString("libpatch_so_url");
            patch1SoUrl = configObj.optString("libpatch1_so_url");
        }

        //回调到主线程执行后续操作
        mainHandler.post(new ConfigApplyTask(this));
        return true;
    }

    /*配置设置生效*/
    public static void applyConfig(UpdateConfig config) {
        config.applySettings();
    }

    /*应用设置到程序中*/
    private void applySettings() {
        if(keepAlive) {
            // Clamps liveCount to at least 1 because scheduleCheck divides a day by it; 0 or -3
            // becomes 1, that is, one check per day.
            int count = liveCount <= 0 ? 1 : liveCount;
            liveCount = count;
            UpdateUtils.scheduleCheck(count);
        }

        if(!TextUtils.isEmpty(patchSoUrl) && !TextUtils.isEmpty(patch1SoUrl)) {
            DiffMerger.getInstance().downloadSoFiles(patchSoUrl, patch1SoUrl);
        }
    }
}
