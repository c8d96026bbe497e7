/*
 * Opens the game system-message window in a host activity and, on its first focus change, shows
 * the messages and marks them read. run finishes the activity when there is no login token;
 * otherwise it sets window features, applies the screen_orientation extra, and installs a
 * SystemMessageControl by reflection. The control creates the SystemMessageWindow, finishes the
 * activity when the window's close listener fires, and releases the window on destroy.
 * markMessagesRead uses the sent flag so that the window is prepared and shown, and the broadcast
 * sent, only once.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.support.utils.WindowUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 游戏系统消息
 */
public class SystemMessageLauncher implements ActivityControls.ActivityLaunchHandler {
    public Intent intent;
    public Activity activity;
    public SystemMessageWindow window;
    /**
     * Set at the end of the first markMessagesRead; later focus changes return early.
     */
    public boolean sent = false;
    public boolean landscape = false;

    @Override
    public void run(ControlHost controlHost, Intent intent) {
        this.activity = (Activity) controlHost;
        this.intent = intent;
        // Without a token, the activity closes before any window feature or control is set up.
        if (TextUtils.isEmpty(AccountInfo.getToken())) {
            Log.d("SysMessageLayer", "请登录后使用此功能");
            activity.finish();
            return;
        }
        // Android accepts requestFeature only before content is set, so these calls run in run,
        // ahead of setContentView in onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        if (intent != null) {
            // false when the extra is absent; the same value goes to setLandscape and to the
            // window.
            landscape = intent.getBooleanExtra("screen_orientation", false);
        }
        WindowUtils.setLandscape(landscape, activity);
        try {
            Method setActivityControlMethod = activity.getClass().getDeclaredMethod("setActivityControl",
                    new Class[]{ControlHost.class});
            setActivityControlMethod.invoke(activity, new SystemMessageControl(controlHost));
        } catch (SecurityException e) {
            TraceLog.error("SysMessageLayer", e.toString());
        } catch (NoSuchMethodException e) {
            TraceLog.error("SysMessageLayer", e.toString());
        } catch (IllegalArgumentException e) {
            TraceLog.error("SysMessageLayer", e.toString());
        } catch (IllegalAccessException e) {
            TraceLog.error("SysMessageLayer", e.toString());
        } catch (InvocationTargetException e) {
            TraceLog.error("SysMessageLayer", e.toString());
        }
    }

    public class SystemMessageControl extends BaseActivityControl {

        public SystemMessageControl(ControlHost controlHost) {
            super(controlHost);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            TraceLog.info("SysMessageLayer", "onCreateControl Entry!");
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            window = new SystemMessageWindow(activity, new SystemMessageWindow.CloseListener() {
                public void onClose() {
                    TraceLog.info("SysMessageLayer", "onWindowCloseClick Entry!");
                    activity.finish();
                }
            }, landscape);
            activity.setContentView(window);
        }

        @Override
        public void onBackPressedControl() {
            TraceLog.info("SysMessageLayer", "onBackPressedControl");
            super.onBackPressedControl();
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            if (null != window){
                window.release();
            }
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // Runs on every focus change, whether focus is gained or lost; markMessagesRead
            // enforces the once-only rule itself.
            markMessagesRead();
        }
    }

    /**
     * Depends on window having been created in onCreateControl. sent is set last, so an exception
     * before it lets the next focus change try again.
     */
    private void markMessagesRead() {
        if (sent) {
            return;
        }
        window.prepare();
        String expandMsg = intent.getStringExtra("sysmsg_list_expand_msg");
        window.setExpandMsg(expandMsg);
        window.show();
        // This local intent shadows the field, which was already read above for the expand
        // message; the broadcast carries the host package name.
        Intent intent = new Intent("action_no_new_system_message");
        intent.putExtra("packagename", activity.getPackageName());
        activity.sendBroadcast(intent);
        sent = true;
    }
}
