/*
 * Shows the quit screen inside a host activity. run stores the activity and intent, puts the value
 * saved under quit_show_activity_id into statParams, and installs a QuitControl on the activity by
 * reflection. QuitControl builds a full-size QuitView when created and reports a show event with
 * those params. On a back press, the view handles it and reports the close before the default back
 * handling runs.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 退出界面控件的拉起器
 */
public class QuitLauncher implements ActivityControls.ActivityLaunchHandler {
    //传递过来的intent
    public Intent intent;
    //当前的activity
    public Activity activity;
    /**
     * Filled in run before the control exists, so the show event reported in onCreateControl
     * carries the activity id.
     */
    public HashMap statParams = new HashMap();

    @Override
    public void run(ControlHost controlHost, Intent intent) {
        activity = (Activity) controlHost;
        this.intent = intent;
        statParams.put("activityId", SpUtils.getString(activity, "quit_show_activity_id"));

        try {
            // The activity must declare setActivityControl(ControlHost) itself; failures are only
            // logged, and no control is set.
            Method setActivityControlMethod = activity.getClass().getDeclaredMethod("setActivityControl",
                    new Class[]{ControlHost.class});
            setActivityControlMethod.invoke(activity, new QuitControl(controlHost));
        } catch (SecurityException e) {
            TraceLog.error("Quit", e.toString());
        } catch (NoSuchMethodException e) {
            TraceLog.error("Quit", e.toString());
        } catch (IllegalArgumentException e) {
            TraceLog.error("Quit", e.toString());
        } catch (IllegalAccessException e) {
            TraceLog.error("Quit", e.toString());
        } catch (InvocationTargetException e) {
            TraceLog.error("Quit", e.toString());
        }
    }

    public class QuitControl extends BaseActivityControl {
        public QuitView view;

        public QuitControl(ControlHost controlHost) {
            super(controlHost);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // The window background is removed unless the ui_background_pictrue extra is present.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            view = new QuitView(activity, intent);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activity.setContentView(view);
            QHStatDo.event("360sdk_quit_show", null);
            StatReporter.report(activity, "360sdk_quit_show", statParams);
        }

        @Override
        public void onBackPressedControl() {
            // view must already have been created by onCreateControl. The close is reported with
            // code 0 before super handles the back press.
            view.handleBack();
            view.reportClose(activity, 0, "返回键/X关闭");
            super.onBackPressedControl();
        }
    }
}
