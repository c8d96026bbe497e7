/*
 * Launch handler that optionally boots a process-clearing wrapper and then closes its host
 * activity. When SupportConfig allows memory clear, a ProcessClearWrapper is built on the
 * application context and booted. The activity callback then receives null and the activity
 * finishes, whether or not clearing ran.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;

/**
 * 内存清理 启动处理器
 */
public class MemoryClearLauncher implements ActivityControls.ActivityLaunchHandler {
    @Override
    public void run(ControlHost controlHost, Intent intent) {
        TraceLog.info("MemoryClear", "begin memory clear ... ");
        Activity activity = (Activity) controlHost;
        if (SupportConfig.shouldShowMemoryClear(activity)) {
            ProcessClearWrapper processClear = new ProcessClearWrapper(activity.getApplicationContext());
            processClear.boot();
        }
        ((ActivityCallback) activity).execCallback(null);
        activity.finish();
    }
}
